package DalveVo;

import java.util.ArrayList;
import java.util.List;

/**
 * What the planner analyses for a request, and what it found: the expressions of the request's
 * statement that the planner evaluates itself (getItems).
 */
class AnalysisScope {
    private final ResultSetRequest request;
    /**
     * Filled by the planner as it analyses; getItems hands out this list itself.
     */
    private final List<Object> items = new ArrayList<>();

    AnalysisScope(ResolveContext context, ResultSetRequest request) {
        this.request = request;
    }

    ResultSetRequest getRequest() {
        return request;
    }

    List<Object> getItems() {
        return items;
    }
}
