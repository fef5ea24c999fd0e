package app.sqlite;

/**
 * Compiled statement that is bound through the ProgramBinder methods, then run either as an update
 * or delete returning an int or as an insert returning a long.
 */
public interface SupportStatement extends ProgramBinder {

	int executeUpdateDelete();

	long executeInsert();

}
