/*
 * Declares a final, empty subclass of BaseType that inherits all its behavior unchanged and cannot
 * itself be subclassed.
 */
package unnamed;

public final class DefaultType
  extends BaseType
{}
