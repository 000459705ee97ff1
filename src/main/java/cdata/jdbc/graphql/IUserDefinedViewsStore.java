package cdata.jdbc.graphql;

import java.util.List;

/**
 * Interface to retrieve user defined views.
 */
public interface IUserDefinedViewsStore {
	List<String> listViews();

	/**
	 * Returns the definition for a name taken from listViews().
	 */
	String getView(String viewName);
}
