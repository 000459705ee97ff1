package DalveVo;

/**
 * The state of the call that runs a group of requests: the context of its query.
 */
class CallState {
    private final ResolveContext context;

    CallState(ResolveContext context) {
        // The context is held unchanged for the whole call.
        this.context = context;
    }

    ResolveContext getContext() {
        return context;
    }
}
