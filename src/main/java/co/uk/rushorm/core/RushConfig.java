package co.uk.rushorm.core;

/**
 * Defines config used by Rush. Provide an
 * implementation of this interface to alter
 * Rushs internal behaviour.
 */
public interface RushConfig {

    /**
     * Should Rush print logs?
     */
    public boolean inDebug();

    /**
     * Required if Rush should check all classes deriving from
     * RushObject, has a @Table annotation.
     */
    public boolean requireTableAnnotation();

    /**
     * The name of the database.
     */
    String dbName();

    /**
     * The current version of the database.
     */
    int dbVersion();

    /**
     * Should Rush upgrade the database if the dbVersion does
     * not match the dbVersion found on file.
     */
    boolean upgrade();

    boolean firstRun();


}
