/*
 * Empty subclass of BaseActivityShim that adds no members of its own.
 */
package app.shim;

import activitybase.BaseActivityShim;

public class FormActivityShim extends BaseActivityShim {
}
