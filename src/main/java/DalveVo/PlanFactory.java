/*
 * Builds a ResultSet2 from a statement, session and resolve options.
 */
package DalveVo;

public interface PlanFactory {
    ResultSet2 create(SqlStatement statement, QuerySession context, ResolveContext options) throws Exception;
}
