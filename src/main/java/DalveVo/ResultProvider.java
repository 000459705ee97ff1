package DalveVo;

/**
 * Gives the rows of a query.
 */
interface ResultProvider {
    ResultSet2 open(ProviderContext context) throws Exception;
}
