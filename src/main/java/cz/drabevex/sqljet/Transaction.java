/*
 * Unit of work handed to ORM.runTransaction; execute returns its result.
 */
package cz.drabevex.sqljet;

public interface Transaction {

    Object execute() throws Exception;

}
