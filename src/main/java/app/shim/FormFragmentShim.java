/*
 * Empty subclass of BaseFragmentShim that adds no members of its own.
 */
package app.shim;

import fragmentbase.BaseFragmentShim;

public class FormFragmentShim extends BaseFragmentShim {
}
