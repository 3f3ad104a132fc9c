package com.jniwrapper;

/**
 * A wide character parameter; {@link CallbackLayout} files it under TYPE_CHAR.
 */
abstract class F extends WideChar {
}
