/*
 * Holds the fields of a license record, fills them from a split property array through load, and
 * checks them with validate. validate first checks the signature: verifySignature hashes the
 * fields with computeHash and tests r and s against that hash with modular arithmetic over fixed
 * constants. It then checks the version tag, the product name, and finally the running OS and
 * architecture against osArch. Each check returns a status code, and the first one that fails
 * decides the result.
 */
package com.jniwrapper;

import com.jniwrapper.util.Logger;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class E
{
	/**
	 * The class is looked up once through loadClass and cached in loggerClass, so the logger is
	 * tied to this class.
	 */
	private static final Logger logger = Logger.getInstance(E.loggerClass == null ? E.loggerClass = E.loadClass("com.jniwrapper.E") : E.loggerClass);

	private static final String versionTag = "Version: 2.x";
	private static final String productName = "JNIWrapper";

	/**
	 * The hash buffer is 50 bytes: the SHA digest first, then as many key-string bytes as fit,
	 * with any remaining bytes left at zero.
	 */
	public static final int hashLength = 50;

	/**
	 * Every string is turned into bytes with this charset before hashing, so the same fields
	 * always give the same bytes.
	 */
	public static final String charsetName = "Cp1252";
	public static final int radix = 36;
	/**
	 * This formatter is shared by every instance and parses expiry dates such as 01-02-2030.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
	public static final String neverExpires = "NEVER";

	private static final BigInteger modulus = new BigInteger("34051811835788252902797885733156696286414897221750775263783399829125079614056933876807669964513495918712211128108375406963673");
	private static final BigInteger expectedValue = new BigInteger("33851717214292305582010417393402727812830176472733550790920844148355988054130010499992971193003524512509240474673101724848384");
	private static final BigInteger base = new BigInteger("25667112684517379948185296389386925307782598673250742557116530456931377273936147127185145251019629808481495879454212767959902");

	private static final BigInteger ONE = new BigInteger("1");
	private static final BigInteger ZERO = new BigInteger("0");

	private static final int STATUS_OK = 0;
	private static final int STATUS_SIGNATURE_FAILED = 1;
	private static final int STATUS_VERSION_MISMATCH = 2;
	private static final int STATUS_PRODUCT_MISMATCH = 3;
	private static final int STATUS_PLATFORM_MISMATCH = 4;

	private String product = null;
	private String licenseVersion = null;
	private String edition = null;
	private String user = null;
	private String company = null;
	private String expires = null;
	private String serialNumber = null;
	private String type = null;
	private String osArch = null;
	private BigInteger signatureR = null;
	private BigInteger signatureS = null;

	static Class loggerClass;


	final String getProduct()
	{
		return product;
	}

	final void setProduct(String product)
	{
		this.product = product;
	}

	final String getLicenseVersion()
	{
		return licenseVersion;
	}

	final void setLicenseVersion(String licenseVersion)
	{
		this.licenseVersion = licenseVersion;
	}

	final String getUser()
	{
		return user;
	}

	final void setUser(String user)
	{
		this.user = user;
	}

	final String getCompany()
	{
		return company;
	}

	final void setCompany(String company)
	{
		this.company = company;
	}

	final String getExpires()
	{
		return expires;
	}

	final void setExpires(String expires)
	{
		this.expires = expires;
	}

	/**
	 * "NEVER" means the license does not expire. Any other value is parsed as a date and compared
	 * with the current time. A value that cannot be parsed counts as expired.
	 */
	final boolean isExpired()
	{
		if(neverExpires.equals(getExpires()))
			return false;
		try
		{
			Date expDate = dateFormat.parse(getExpires());
			return expDate.getTime() < System.currentTimeMillis();
		} catch(ParseException ignored)
		{
			return true;
		}
	}

	final String getOsArch()
	{
		return osArch;
	}

	final void setOsArch(String osArch)
	{
		this.osArch = osArch;
	}

	final String getEdition()
	{
		return edition;
	}

	final void setEdition(String edition)
	{
		this.edition = edition;
	}

	final String getSerialNumber()
	{
		return serialNumber;
	}

	final void setSerialNumber(String serialNumber)
	{
		this.serialNumber = serialNumber;
	}

	final String getType()
	{
		return type;
	}

	final void setType(String type)
	{
		this.type = type;
	}

	final BigInteger getSignatureR()
	{
		return signatureR;
	}

	final BigInteger getSignatureS()
	{
		return signatureS;
	}

	private final void setSignatureR(BigInteger signatureR)
	{
		this.signatureR = signatureR;
	}

	private final void setSignatureS(BigInteger signatureS)
	{
		this.signatureS = signatureS;
	}

	/**
	 * Joins expires, user, company, the first character of type and the serial, each stripped to
	 * letters and digits. For example, the expiry "01-02-2030" adds "01022030". The type must not
	 * be empty.
	 */
	private final String buildKeyString()
	{
		StringBuffer keyStr = new StringBuffer();
		keyStr.append(stripNonAlphanumeric(getExpires()));
		keyStr.append(stripNonAlphanumeric(getUser()));
		keyStr.append(stripNonAlphanumeric(getCompany()));
		keyStr.append(getType().charAt(0));
		keyStr.append(stripNonAlphanumeric(getSerialNumber()));
		return keyStr.toString();
	}

	public final String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("License[");
		sb.append("user: ");
		sb.append(getUser());
		sb.append("; company: ");
		sb.append(getCompany());
		sb.append("; expires: ");
		sb.append(getExpires());
		sb.append("; os/arch: ");
		sb.append(getOsArch());
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Parts are read in this fixed order, and the two signature values are base-36 numbers. With
	 * only 9 parts, the license version becomes "" and the product null. With 10 parts, only the
	 * product is null. Fewer than 9 parts throws.
	 */
	final void load(String[] propetyPart)
	{
		int i = 0;
		setEdition(propetyPart[i++]);
		setUser(propetyPart[i++]);
		setCompany(propetyPart[i++]);
		setExpires(propetyPart[i++]);
		setType(propetyPart[i++]);
		setSerialNumber(propetyPart[i++]);
		setOsArch(propetyPart[i++]);
		setSignatureR(new BigInteger(propetyPart[i++], radix));
		setSignatureS(new BigInteger(propetyPart[i++], radix));
		try
		{
			setLicenseVersion(propetyPart[i++]);
			try
			{
				setProduct(propetyPart[i]);
			} catch(IndexOutOfBoundsException e2)
			{
				setProduct((String)null);
			}
		} catch(IndexOutOfBoundsException e1)
		{
			setLicenseVersion("");
			setProduct((String)null);
		}
	}

	/**
	 * Keeps only the characters for which Character.isLetterOrDigit is true, so "A-1 b" becomes
	 * "A1b".
	 */
	private final String stripNonAlphanumeric(String input)
	{
		char[] input_chars = input.toCharArray();
		StringBuffer strbuf = new StringBuffer(input_chars.length);
		for(int i = 0; i < input_chars.length; i++)
		{
			char cur_char = input_chars[i];
			if(Character.isLetterOrDigit(cur_char))
				strbuf.append(cur_char);
		}
		return strbuf.toString();
	}

	final BigInteger getHash()
	{
		return computeHash(true);
	}

	/**
	 * The expiry bytes are fed last, through digest(expiresBytes). The product is hashed only when
	 * it is set. Any failure, including a null field, is logged and rethrown as a
	 * RuntimeException.
	 */
	final BigInteger computeHash(boolean withLicenseVersion)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(getUser().getBytes(charsetName));
			md.update(getCompany().getBytes(charsetName));
			md.update(getEdition().getBytes(charsetName));
			md.update(getType().getBytes(charsetName));
			md.update(getSerialNumber().getBytes(charsetName));
			md.update(getOsArch().getBytes(charsetName));
			if (withLicenseVersion)
				md.update(getLicenseVersion().getBytes(charsetName));

			String product = getProduct();
			if(product != null)
				md.update(product.getBytes(charsetName));

			byte[] expiresBytes = getExpires().getBytes(charsetName);
			byte[] digest1 = md.digest(expiresBytes);
			byte[] keyStrBytes = buildKeyString().getBytes(charsetName);

			// With SHA-1's 20-byte digest and a 12-byte key string, bytes 20 to 31 hold the key
			// and bytes 32 to 49 stay zero. The signum of 1 makes the result non-negative.
			byte[] digest2 = new byte[hashLength];
			System.arraycopy(digest1, 0, digest2, 0, digest1.length);
			System.arraycopy(keyStrBytes, 0, digest2, digest1.length,
							 Math.min(digest2.length - digest1.length, keyStrBytes.length));
			return new BigInteger(1, digest2);
		} catch(Exception e)
		{
			logger.error("", e);
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * A license with no product passes. Otherwise the product name must end with "JNIWrapper".
	 */
	protected final boolean isProductValid()
	{
		String product = getProduct();
		if(product != null)
			return product.endsWith(productName);
		else
			return true;
	}

	/**
	 * An unknown os.name throws an exception instead of returning a status code.
	 */
	final int validate()
	{
		if(!verifySignature())
			return STATUS_SIGNATURE_FAILED;
		if(!versionTag.equals(getLicenseVersion()))
			return STATUS_VERSION_MISMATCH;
		if(!isProductValid())
			return STATUS_PRODUCT_MISMATCH;
		String osName = System.getProperty("os.name");
		String platform;
		if(osName.startsWith("Windows"))
			platform = "win32";
		else if(osName.equals("Linux"))
			platform = "linux";
		else if(osName.startsWith("Mac"))
			platform = "mac";
		else
			throw new UnsupportedOperationException("Unknown os.name: " + osName);

		String arch = System.getProperty("os.arch");
		// Any architecture ending in "86", such as i386, is treated as "x86". Others keep their
		// name, so Linux on amd64 gives "linux/amd64".
		if(arch.endsWith("86"))
			arch = "x86";
		platform = platform + "/" + arch;

		// This is a substring test, so osArch may list several platforms.
		if(getOsArch().indexOf(platform) == -1)
			return STATUS_PLATFORM_MISMATCH;

		return STATUS_OK;
	}

	/**
	 * Returns false unless r, s and the hash all lie between 0 and modulus minus 2, inclusive.
	 * Only then is the equation in the comment below evaluated.
	 */
	final boolean verifySignature()
	{
		BigInteger r = getSignatureR();
		BigInteger s = getSignatureS();
		BigInteger hash = getHash();

		BigInteger max = modulus.subtract(ONE);
		if((hash.compareTo(ZERO) < 0) || (hash.compareTo(max) >= 0)
		   || (r.compareTo(ZERO) < 0) || (r.compareTo(max) >= 0)
		   || (s.compareTo(ZERO) < 0) || (s.compareTo(max) >= 0))
			return false;

		/*
   * verify that base**r * r**s mod p == expected**hash mod p
   */
		BigInteger val1 = base.modPow(r, modulus);
		BigInteger val2 = r.modPow(s, modulus);
		BigInteger t1 = val1.multiply(val2).mod(modulus);
		BigInteger t2 = expectedValue.modPow(hash, modulus);
		return t1.equals(t2);
	}

	/**
	 * A missing class is rethrown as NoClassDefFoundError with the same message.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		} catch(ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
