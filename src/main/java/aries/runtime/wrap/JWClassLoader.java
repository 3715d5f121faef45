/*
 * Defines a single wrapper class from bytes given at construction, while sending other lookups to
 * a parent loader held only through a weak reference, so this loader does not keep the parent
 * reachable.
 */
package aries.runtime.wrap;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * JWClassLoader is the extended class loader for Aries wrappers.
 */
public class JWClassLoader extends ClassLoader {
  /**
   * Null when built without a parent; loadClass then uses default delegation and
   * getResourceAsStream returns null.
   */
  private WeakReference parentLoaderRef = null;
  private byte[] classBytes = null;
	private String className = null;
	private Class  definedClass = null;

	public JWClassLoader(ClassLoader parent, String className, byte[] classBytes) {
    if (null != parent)
      parentLoaderRef = new WeakReference(parent);
    this.classBytes = classBytes;
		this.className  = className;
  }

  /**
   * False only after a given parent has been garbage collected.
   */
  public boolean isValid() {
    return ( (null == parentLoaderRef) || (null != parentLoaderRef.get()) );
  }

  @Override
  public Class loadClass(String className) throws ClassNotFoundException {
    if (null == parentLoaderRef)
      return super.loadClass(className);

    ClassLoader parent = (ClassLoader)parentLoaderRef.get();
    if (null == parent)
      throw new ClassNotFoundException("invalid JWClassLoader");

    try {
      // Parent first: the held bytes are defined only when the parent cannot find the name.
      return parent.loadClass(className);
    }
    catch (ClassNotFoundException cnfe) { }

    // fall back to the wrapper class held by this loader
    return findClass(className);
  }

  @Override
  protected Class findClass(String className) throws ClassNotFoundException {
		if (!className.equals(this.className)) 
	    throw new ClassNotFoundException("can't load " + className);
		// Cached so defineClass runs at most once, since defining the same name twice in one
		// loader fails.
		if (null != this.definedClass)
			return this.definedClass;

    if (null != classBytes) {
			definedClass = defineClass(className, classBytes, 0, classBytes.length);

			return definedClass;
    }
    else {
      // Signal failure when no class bytes are available
      throw new ClassNotFoundException("can't load " + className);
    }
  }
  
  @Override
  public InputStream getResourceAsStream(String resource) {
    return ((null == parentLoaderRef) || (null == parentLoaderRef.get()))
            ? null : ((ClassLoader)parentLoaderRef.get()).getResourceAsStream(resource);
  }
};
