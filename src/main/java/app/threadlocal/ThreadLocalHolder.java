/*
 * Static holder that creates four ThreadLocal slots once, when the class loads. isEnabled always
 * reports a constant false.
 */
package app.threadlocal;

public abstract class ThreadLocalHolder {
	private static final boolean enabled = false;
	private static final ThreadLocal[] threadLocals;
	
	public static final boolean isEnabled() {
		return enabled;
	}

	static {
		ThreadLocal[] locals = new ThreadLocal[4];
		for (int i = 0; i < 4; i++) {
			locals[i] = new ThreadLocal();
		}
		threadLocals = locals;
	}

}
