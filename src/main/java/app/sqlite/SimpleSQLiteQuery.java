/*
 * Immutable pairing of SQL text with positional arguments, used as a SupportQuery. bindTo walks
 * the arguments in order and binds each one through the ProgramBinder, choosing the bind method by
 * the argument's runtime type.
 */
package app.sqlite;

public final class SimpleSQLiteQuery implements SupportQuery {

	private final String sql;
	private final Object[] bindArgs;

	public SimpleSQLiteQuery(String sql, Object[] bindArgs) {
		this.sql = sql;
		this.bindArgs = bindArgs;
	}

	/**
	 * bindArgs becomes null here, so bindTo binds nothing.
	 */
	public SimpleSQLiteQuery(String sql) {
		this(sql, null);
	}
	
	/**
	 * A Float widens to double. Long, Integer, Short, Byte and Boolean all bind as long, with true
	 * as 1 and false as 0. A byte[] binds as a blob. Any other type, a Character for example,
	 * throws IllegalArgumentException.
	 */
	private static void bindArgument(ProgramBinder statement, int index, Object arg) {
		if (arg == null) {
			statement.bindNull(index);
		} else if (arg instanceof byte[]) {
			statement.bindBlob(index, (byte[]) arg);
		} else if (arg instanceof Float) {
			statement.bindDouble(index, ((Float) arg).floatValue());
		} else if (arg instanceof Double) {
			statement.bindDouble(index, ((Double) arg).doubleValue());
		} else if (arg instanceof Long) {
			statement.bindLong(index, ((Long) arg).longValue());
		} else if (arg instanceof Integer) {
			statement.bindLong(index, ((Integer) arg).intValue());
		} else if (arg instanceof Short) {
			statement.bindLong(index, ((Short) arg).shortValue());
		} else if (arg instanceof Byte) {
			statement.bindLong(index, ((Byte) arg).byteValue());
		} else if (arg instanceof String) {
			statement.bindString(index, (String) arg);
		} else if (arg instanceof Boolean) {
			boolean bool = (Boolean) arg;
			statement.bindLong(index, bool ? 1 : 0);
		} else {
			throw new IllegalArgumentException("Cannot bind " + arg + " at index" + " " + index +
					" Supported types: null, byte[], float, double, long, int, short, byte," +
					" string");
		}
	}

	/**
	 * A null array binds nothing. Array position i binds to parameter i + 1, matching SQLite's
	 * 1-based parameters; for example, {"a", 5} binds the string a at 1 and the long 5 at 2.
	 */
	public static void bind(ProgramBinder statement, Object[] bindArgs) {
		if (bindArgs == null) {
			return;
		}
		final int size = bindArgs.length;
		for (int i = 0; i < size; i++) {
			final Object arg = bindArgs[i];
			bindArgument(statement, i + 1, arg);
		}
	}

	@Override
	public String getSql() {
		return sql;
	}

	@Override
	public void bindTo(ProgramBinder statement) {
		bind(statement, bindArgs);
	}

}
