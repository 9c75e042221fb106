package id.co.quasalix.so.base;

import android.support.v4.content.FileProvider;

/**
 * A separate subclass lets this be declared as its own provider, distinct from other FileProvider
 * entries.
 */
public class GenericFileProvider extends FileProvider {
}
