package com.jniwrapper;

/**
 * A one-byte character parameter; {@link CallbackLayout} files it under TYPE_CHAR.
 */
abstract class b extends Char {
}
