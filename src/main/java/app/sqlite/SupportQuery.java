package app.sqlite;

/**
 * A query that supplies its SQL and binds its own arguments, as SimpleSQLiteQuery does for
 * SupportDatabase.query.
 */
public interface SupportQuery {

	/**
	 * Binds every argument that the SQL from getSql needs onto the given statement.
	 */
	String getSql();

	void bindTo(ProgramBinder statement);

}
