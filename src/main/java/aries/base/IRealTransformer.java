package aries.base;

/**
 * The transformer of the control module; the agent's one ClassFileTransformer hands each class to it.
 */
public interface IRealTransformer {

	byte[] transform(ClassLoader loader, String className, Class classBeingRedefined, byte[] classfileBuffer);
}
