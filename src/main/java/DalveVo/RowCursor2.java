/*
 * Returns rows from a list of select requests that it splits into a chain of groups of at most
 * maxGroupSize requests. Each group opens one cursor per request, on one thread per request when
 * the driver reports concurrency support and one after another otherwise. It copies rows into
 * memory up to a batch limit, and the outer cursor walks those rows, refilling from the remaining
 * cursors before moving to the next group. currentGroup starts null, so openFirstGroup or
 * prepareFetch(-1) must run before nextRow. The column list and mask pass from each group to the
 * next.
 */
package DalveVo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Result set that runs a list of requests in groups and reads their rows one
 * group after another.
 */
class RowCursor2 implements ResultSet2 {

	/**
	 * A group of requests whose results are read together.
	 */
	static class Group {
		
		/**
		 * Runs fetchSlice for one request on its own thread and stores either the cursor or the
		 * exception; setQueue must be called first, which submit does.
		 */
		class GroupTask implements Runnable {

			private int index;
			private SelectStatement request;
			private ResultSet2 cursor = null;
			private Exception error = null;
			private Group group;
			private ResultQueue queue;

			public GroupTask(int idx, SelectStatement req, Group group) {
				super();
				this.index = idx;
				this.request = req;
				this.group = group;
			}

			@Override
			public void run() {
				try {
					this.cursor = this.group.fetchSlice(this.request,
							this.index);
				} catch (Exception ie) {
					this.error = ie;
				}
				// put sits outside the try so the task is queued even when fetchSlice throws;
				// otherwise take would keep waiting for it.
				queue.put(this);
			}

			public Exception getError() {
				return this.error;
			}

			public SelectStatement getRequest() {
				return this.request;
			}

			public ResultSet2 getCursor() {
				return this.cursor;
			}

			public void setQueue(ResultQueue resultQueue) {
				this.queue = resultQueue;
			}
		}
		
		/**
		 * Tracks submitted tasks and hands finished ones back in completion order; pending counts
		 * the tasks not yet taken, and lock guards both fields.
		 */
		static class ResultQueue {
			
			private Object lock = new Object();

			private int pending = 0;
			private Queue<GroupTask> results = new LinkedList<GroupTask>();
			
			private ResultQueue() {}
            
			
			private static void waitFor(Object object, int timeout) throws InterruptedException {
				// timeout is a multiple of waitTimeoutMillis; take passes 1, so each wait lasts up
				// to 1000 ms by default before the loop checks the queue again.
				int timeoutInMilli = timeout * waitTimeoutMillis;
				try {
					object.wait(timeoutInMilli);
				} catch (InterruptedException ie) {
				    // The interrupt goes to InterruptHandler.handle instead of being rethrown
				    // here.
				    InterruptHandler.handle(ie);
				}
			}

			private static void signal(Object object) {
				object.notify();
			}
			
			public void submit(GroupTask task) throws InterruptedException {
				task.setQueue(this);
				Thread t = new Thread(task);
				synchronized (lock) {
					// pending rises before the thread starts, so a take issued right after submit
					// cannot see zero and return early.
					pending++;
				}
				t.start();
			}
			
			public GroupTask take() throws Exception {
				synchronized (lock) {
					// null once every submitted task has been taken; fetchSlicesConcurrently stops
					// on it.
					if (pending <= 0) {
						return null;
					}
					try {
						while (results.size() == 0) {
							waitFor(lock, 1);
						}
						return results.poll();
					} finally {
						// Decremented once per take that gets past the zero check, so each
						// submitted task is returned once.
						pending--;
					}
				}
			}
			
			public void put(GroupTask task) {
				synchronized (lock) {
					results.add(task);
					signal(lock);
				}
			}
		}

		private List<SelectStatement> requests = new ArrayList<SelectStatement>();
		/**
		 * Rows of the current batch; resultIndex is the position within it, -1 before the first
		 * row.
		 */
		private List<RowSource> results = new ArrayList<RowSource>();
		/**
		 * Open cursors, read from the front; fully read ones are closed and removed.
		 */
		private List<ResultSet2> cursors = new ArrayList<ResultSet2>();
		private boolean exhausted = false;
		/**
		 * One entry per column, 1 when selected; null means full rows are read.
		 */
		private int[] selectedMask = null;
		/**
		 * Only the constructor's first group gets true; computeMask clears it, so the mask is
		 * computed at most once per group.
		 */
		private boolean maskPending = false;
		private int resultIndex = -1;
		private ResultSet2 prefetchedCursor;
		/**
		 * Batch size; stays at MAX_VALUE until the first row, when initLimit sets it.
		 */
		private int limit = Integer.MAX_VALUE;
		private QuerySession session;
		private QueryFactory queryFactory;
		private int level;
		private CallState context;
		private Binding[] columns;
		private Group next;
		private CursorListener listener;
		private boolean useDirectFetch;
		private boolean tolerateErrors;
		private boolean streaming;
		/**
		 * A value of 0 or below means addRequest puts no cap on the group.
		 */
		private int maxGroupSize = 10;
		/**
		 * Position of this group's first request in the whole request list.
		 */
		private int offset;

		/**
		 * Creates a new instance
		 * 
		 * @param queryFactory
		 *            Runs the queries when direct fetch is not used
		 * @param session
		 *            The database session
		 * @param topLevel
		 *            The level the queries are run at
		 * @param offset
		 *            The index of the first request of this group
		 */
		public Group(QueryFactory queryFactory, QuerySession session,
				int topLevel, CallState callState, int offset, boolean useDirectFetch, boolean maskPending, int maxGroupSize) {
			this.session = session;
			this.queryFactory = queryFactory;
			this.level = topLevel;
			this.context = callState;
			this.useDirectFetch = useDirectFetch;
			this.maskPending = maskPending;
			this.offset = offset;
			this.maxGroupSize = maxGroupSize;
			DriverInfo driver = this.session.getDriver();
			if(driver != null) {
				// streaming stays false, which means sequential fetching, when there is no driver.
				this.streaming = driver.supportsConcurrency();
			}
			this.tolerateErrors = callState.getContext().getEnvironment().isErrorTolerant();
			this.next = null;
		}

		/**
		 * Keeps the mask only when the number of selected result columns equals the number of
		 * selected table columns counted below: 3 and 3 keeps it, 3 and 4 sets it to null.
		 */
		private void computeMask(SelectStatement request, Binding[] strippedCols)
				throws Exception {

			if (!maskPending) {
				return;
			}

			int nbSelect = 0;
			this.selectedMask = new int[strippedCols.length];

			for (int i = 0; i < strippedCols.length; i++) {

				if (strippedCols[i].isSelected()) {

					this.selectedMask[i] = 1;
					++nbSelect;
				}
			}
			if (nbSelect > 0) {

				// count the selected columns of the tables used in the request

				int nbAvail = 0;
				TableRef allTables = request.getFrom();
				MetadataProvider tableInstances = this.session.getMetadataProvider();

				while (allTables != null) {

					if (!allTables.isJoin()) {

						Binding[] cols = tableInstances.getColumns(allTables.getSchema(),
								allTables.getCatalog(), allTables.getName());
						for (int k = 0; k < cols.length; ++k) {
							if (cols[k].isSelected())
								++nbAvail;
						}
					}
					// Only the first non-join TableRef reached is counted: a join node adds
					// nothing and leads to getJoin().getTable(), while a non-join node ends the
					// walk after its columns are counted.
					allTables = allTables.isJoin() ? allTables.getJoin().getTable() : null;
				}

				// the mask is only used when both counts match
				if (nbSelect != nbAvail) {
					this.selectedMask = null;
				}

			} else {
				this.selectedMask = null;
			}
			this.maskPending = false;
		}

		/**
		 * Runs one request as a query marked is_slice, labelled with slice number idx + offset;
		 * the third request of a group at offset 10 is slice 12. The session runs it directly when
		 * useDirectFetch or the static enableDirectFetch is set, and queryFactory runs it
		 * otherwise.
		 */
		private ResultSet2 fetchSlice(SelectStatement req, final int idx)
				throws Exception {

			Statement2 query = this.session.createQuery(this.context.getContext()
					.getEnvironment(), new ConnectionHandle2(req), null, this.context.getContext().getParameters());
			query.getProperties().put("is_slice", true);
			final ProgressMonitor progress = SessionEnvironment.progressForQuery(query);
			return ProgressScope.call(progress, () -> {

					progress.beginSlice(query, ProgressPhase.SLICE, idx + offset);
					ResultSet2 retV = null;
					try {

						if (useDirectFetch) {
							retV = session.createResultSet(query, query.getText(), level);
						}
						else if(enableDirectFetch) {
							retV = session.createResultSet(query, query.getText(), level);
						}
						else {
							retV = fetchThroughFactory(query);
						}

					} catch (MetadataException x) {
						if ((ExceptionUtil.findIgnorableCause(x) != null)
								&& tolerateErrors) {
							// null means no cursor; every caller skips a null result.
							return null;
						} else {
							throw x;
						}
					} 
					return retV;
			});
		}

		/**
		 * Attaches the listener to each cursor. Only the first non-null cursor, when no columns
		 * were passed in by advanceTo, fixes the column list and mask and logs the masked column
		 * names joined with "|", or a warning when no mask applies.
		 */
		private void prepareColumns(SelectStatement req, ResultSet2 resultSet) throws Exception {
			if(resultSet == null) return;
			
			resultSet.setListener(this.listener);
			if (this.columns == null) {
				this.columns = resultSet.getColumns();
				this.computeMask(req, this.columns);
				SessionEnvironment me = this.context
						.getContext().getEnvironment();
				ProgressMonitor progress = SessionEnvironment.progressFor(me);
				if (!(progress instanceof SilentProgress)) {
					if (this.selectedMask != null) {
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < this.columns.length; i++) {
							if (this.columns[i].isSelected()) {
								if (sb.length() > 0) {
									sb.append("|");
								}
								sb.append(this.columns[i].getName());
							}
						}
						progress.log(
								ProgressMessage.COLUMN_MASK.withArgument(sb.toString()),
								LogLevel.INFO);
					} else {
						progress.log(
								ProgressMessage.NO_COLUMN_MASK,
								LogLevel.WARNING);
					}
				}
			}
		}

		/**
		 * Called in the loop condition after each successful nextRow and always returns true. The
		 * limit comes from the cursor's fetch-size hint, or the driver's default batch size when
		 * the hint is not positive.
		 */
		private boolean initLimit(ResultSet2 resultSet) throws Exception {
			if (this.limit == Integer.MAX_VALUE) {
				int fetchSize = ResultSetHints.getFetchSize(resultSet);
				if (fetchSize > 0) {
					this.limit = fetchSize;
				} else {
					this.limit = this.session.getDriver().getDefaultBatchSize();
				}
			}
			return true;
		}
		

		/**
		 * Returns true when the batch reaches limit, leaving the cursor open with rows still
		 * unread, and false when the cursor ends. A null masked row is skipped and not counted.
		 */
		private boolean collectRows(ResultSet2 resultSet, RowReader rowContext) throws Exception {

			while (resultSet.nextRow() && initLimit(resultSet)) {
				RowSource row;
				if (this.selectedMask != null) {
					row = rowContext.readMaskedRow(resultSet, this.selectedMask);
					if (row == null) {
						continue;
					}
				} else {
					row = rowContext.readRow(resultSet);
				}
				this.results.add(row);
				if (this.results.size() >= limit) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Replaces the buffer with the next batch, which can span cursors: with limit 100, 30 rows
		 * left in the first and 200 in the second, it reads 30 and then 70. Close errors are
		 * ignored so the cursor is still removed.
		 */
		private boolean fillResults(RowReader rowContext) throws Exception {

			this.results.clear();
			this.resultIndex = -1;
			while (this.cursors.size() > 0) {
				ResultSet2 cursor = this.cursors.get(0);
				if (collectRows(cursor, rowContext)) {
					return true;
				}
				try {
					cursor.close();
				} catch (Exception ie) {
				}
				this.cursors.remove(0);
			}
			return this.results.size() > 0;
		}

		private void fetchAllSlices() throws Exception {
			for (int i = 0; i < this.requests.size(); i++) {
				SelectStatement request = this.requests.get(i);
				ResultSet2 resultSet = this.fetchSlice(request, i);
				if (resultSet != null) {
					this.prepareColumns(request, resultSet);
					this.cursors.add(resultSet);
				}
			}
		}

		/**
		 * Cursors join the list in completion order, not request order. Failures, from a task or
		 * from prepareColumns, are gathered until every task is taken, then thrown together as one
		 * exception with messages separated by newlines.
		 */
		private void fetchSlicesConcurrently() throws Exception {
			ResultQueue results = new ResultQueue();
			for (int i = 0; i < this.requests.size(); i++) {
				SelectStatement request = this.requests.get(i);
				results.submit(this.new GroupTask(i, request, this));
			}
			List<Exception> errors = null;
			while (true) {
				try {
					GroupTask task = results.take();
					if (task == null) {
						break;
					}
					if (task.getError() != null) {
						// Thrown into the catch below so it is collected rather than ending the
						// loop.
						throw task.getError();
					}
					ResultSet2 cursor = task.getCursor();
					if (cursor != null) {
						this.prepareColumns(task.getRequest(), cursor);
						this.cursors.add(cursor);
					}
				} catch (Exception e) {
					if (errors == null) {
						errors = new ArrayList<Exception>();
					}
					errors.add(e);
				}
			}
			if (errors != null) {
				StringBuilder sb = new StringBuilder();
				for (Exception e : errors) {
					String m = e.getMessage();
					sb.append(m == null ? e.toString() : m).append("\n");
				}
				throw ExceptionUtil.wrap(new IdcrlException(
						sb.toString()));
			}
		}

		/**
		 * Opens cursors only when nothing is buffered and the group is not exhausted. When
		 * streaming, the constructor leaves the first group holding just its prefetched request,
		 * so that single cursor is used instead of running the request again.
		 */
		private void fetchIfEmpty(final RowReader rowContext) throws Exception {
			if (this.results.size() > 0 || this.exhausted) {
				return;
			}
			SessionEnvironment me = this.context
					.getContext().getEnvironment();
			final ProgressMonitor progress = SessionEnvironment.progressFor(me);

			ProgressScope
					.call(progress, () -> {
							progress.beginPhase(streaming ? ProgressPhase.CONCURRENT :
									ProgressPhase.SEQUENTIAL);
							if (prefetchedCursor != null) {
								prepareColumns(requests.get(0), prefetchedCursor);
								cursors.add(prefetchedCursor);
							} else {
								if (streaming) {
									try {
										context.getContext().beginConcurrent();
										fetchSlicesConcurrently();
									} finally {
										// In finally, so the concurrent section ends even when a
										// fetch fails.
										context.getContext().endConcurrent(requests.size());
									}
								} else {
									fetchAllSlices();
								}
							}
							return null;
					});
			// Refill!
			this.exhausted = !fillResults(rowContext);
		}

		/**
		 * Logs the action and the query, then runs it through queryFactory at the group level.
		 */
		private ResultSet2 fetchThroughFactory(Statement2 query)
				throws Exception {
			SessionEnvironment me = this.context
					.getContext().getEnvironment();
			ProgressMonitor progress = SessionEnvironment.progressFor(me);
			progress.log(
					ProgressMessage.EXECUTE_QUERY,
					LogLevel.ACTION);
			progress.logQuery(query);
			return this.queryFactory.createResultSet(query, query.getText(), this.level);
		}

		/**
		 * Opens the first request of the group and returns its columns.
		 * 
		 * @return The columns, or <code>null</code> if the request gave no
		 *         result set
		 */
		public Binding[] openAndGetColumns() throws Exception {
			SessionEnvironment.progressFor(this.context
					.getContext().getEnvironment()).log(ProgressMessage.OPEN_FIRST_SLICE,
					LogLevel.ACTION);
			// Runs the first request before iteration; fetchIfEmpty reuses this cursor.
			this.prefetchedCursor = fetchSlice(this.requests.get(0), 0);
			return this.prefetchedCursor == null ? null : this.prefetchedCursor
					.getColumns();
		}

		/**
		 * Sets the next element for this group
		 * 
		 * @param next
		 *            The next group
		 * @return The group just assigned to chain the incoming one.
		 */
		public Group setNext(Group next) {
			this.next = next;
			return this.next;
		}

		/**
		 * Returns the next group in the chain
		 * 
		 * @return So referenced
		 */
		public Group getNext() {
			return this.next;
		}

		/**
		 * Returns the number of items in this group
		 * 
		 * @return So referenced
		 */
		public int size() {
			return this.requests.size();
		}

		/**
		 * Adds an individual request to the current group
		 * 
		 * @param request
		 *            The request to add
		 * @return <code>false</code> if the group is already full
		 */
		public boolean addRequest(SelectStatement request) {

			// With maxGroupSize 10 the eleventh add returns false and the constructor starts a new
			// group for that request.
			if (maxGroupSize > 0 && this.requests.size() >= maxGroupSize) {
				return false;
			}
			this.requests.add(request);
			return true;
		}

		/**
		 * Resets the position within the rows read so far
		 * 
		 * @return <code>true</code>
		 */
		public boolean resetPosition() {
			// Rewinds only within the buffered batch; rows already replaced by fillResults are not
			// revisited.
			this.resultIndex = -1;
			return true;
		}

		/**
		 * Gets ready to be iterated over
		 * 
		 * @return <code>true</code>
		 */
		public boolean advance(RowReader rowContext) throws Exception {
			// Returns true even for a group with no rows; callers check rowCount.
			this.fetchIfEmpty(rowContext);
			this.resultIndex = -1;
			return true;
		}

		/**
		 * Moves to the next row which is available
		 * 
		 * @return <code>true</code> if there is a data available
		 */
		public boolean moveNext(RowReader rowContext) throws Exception {
			// When the batch runs out, fillResults resets resultIndex to -1, so the recursive call
			// lands on index 0; false once no cursor gives rows.
			if (this.resultIndex + 1 < this.results.size()) {
				this.resultIndex += 1;
				return true;
			}
			return fillResults(rowContext) && moveNext(rowContext);
		}

		/**
		 * Closes the cursors of this group and drops the rows read so far
		 */
		public void closeCursors() throws Exception {
			// Close errors are ignored; clearing results makes rowCount 0.
			for (ResultSet2 cursor : this.cursors) {
				try {
					if (cursor != null) {
						cursor.close();
					}
				} catch (Exception e) {
				}
			}
			this.results.clear();
		}

		/**
		 * Sets up the listener
		 * 
		 * @param listener
		 */
		public void setListener(CursorListener listener) {
			this.listener = listener;
		}

		public Object getValue(int idx) throws Exception {
			return resultIndex < this.results.size() ? this.results
					.get(resultIndex).getColumn(idx).getValue() : null;
		}

		/**
		 * The row argument is ignored; the value comes from the current row.
		 */
		public Object getValueAt(int idx, int row) throws Exception {
			return this.getValue(idx);
		}

		public int rowCount() throws Exception {
			return this.results.size();
		}

		/**
		 * Later groups are built with maskPending false, so they take the columns and mask handed
		 * over here.
		 */
		public Group advanceTo() {
			if (this.next != null) {
				this.next.selectedMask = this.selectedMask;
				this.next.columns = this.columns;
			}
			return this.next;
		}
	}
	
    /**
     * Static and shared by every instance; when true, each slice runs directly through the
     * session.
     */
    public static boolean enableDirectFetch = false;
    
	/**
	 * Static length of one wait step in ResultQueue.take.
	 */
	public static int waitTimeoutMillis = 1000;
	
	private Group firstGroup;
	private Group currentGroup;
	private Binding[] columns;
	private RowReader rowContext;
	
	/**
	 * Builds a row cursor from a list of requests, split into groups of at
	 * most maxGroupSize requests.
	 * 
	 * @param requests
	 *            The requests to run
	 * @param session
	 *            The associated session
	 * @param level
	 *            The level of the operation
	 */
	public RowCursor2(List<SelectStatement> requests,
			QueryFactory queryFactory, QuerySession session, int level, CallState callState, boolean useDirectFetch, RowReader rowContext, boolean enableStreaming, int maxGroupSize)
			throws Exception {
		this.rowContext = rowContext;
		this.firstGroup = null;
		
		boolean supportsBatchCommands = session.getDriver().supportsBatchCommands();
		int offset = 0;
		// Level 2 applies while streaming with batch commands, until a first group is found.
		int nestedLevel = enableStreaming && supportsBatchCommands ? 2 : level;
		Group workGroup = new Group(queryFactory, session, nestedLevel, callState, offset, useDirectFetch, true, maxGroupSize);
		
		Group headGroup = workGroup;
		for (int i = 0; i < requests.size(); i++) {
			SelectStatement request = requests.get(i);
			// A group refuses a request when it is full or is already the first group.
			if (workGroup != firstGroup && workGroup.addRequest(request)) {
				// when streaming, the first group whose first request gives columns becomes the first group
				if (firstGroup == null && enableStreaming) {
					this.columns = workGroup.openAndGetColumns();
					if (this.columns != null) {
						this.firstGroup = workGroup;
						nestedLevel = level;
						if (supportsBatchCommands) {
							// The loop sees the same request again; because workGroup is now
							// firstGroup, the else branch puts it into a new group chained after
							// it.
							i--;
						}
					} else {
						// A first group that gives no columns is dropped, and a new head group
						// starts at the advanced offset, 1 after a one-request group.
						offset = offset + workGroup.size();
						workGroup = new Group(queryFactory, session, nestedLevel, callState, offset, useDirectFetch, false, maxGroupSize);
						headGroup = workGroup;
					}
				}
			} else {
				offset = offset + workGroup.size();
				workGroup = workGroup.setNext(new Group(queryFactory, session, nestedLevel, callState, offset, useDirectFetch, false, maxGroupSize));
				workGroup.addRequest(request);
			}
		}
		// When streaming and no request gave columns, firstGroup stays null and no rows are
		// returned.
		if (this.firstGroup == null && !enableStreaming) {
			this.firstGroup = headGroup;
		}
	}

	@Override
	public boolean hasPendingRows() throws Exception {
		return false;
	}

	@Override
	public boolean nextRow() throws Exception {
		// advance always returns true, so advanceGroup returns false only when no group is left,
		// and that ends the loop.
		while (this.currentGroup != null) {
			if (this.currentGroup.moveNext(this.rowContext)) {
				return true;
			}
			if (advanceGroup() && nextRow()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Direction -1 opens the groups and moves to the first one with rows;
	 * direction -2 resets the position within the current group.
	 */
	@Override
	public boolean prepareFetch(int direction) throws Exception {
		// Each group skipped for having no buffered rows is closed by advanceGroup; false when no
		// group has rows.
		if (direction == -1) {
			if (this.openFirstGroup()) {
				do {
					if (this.currentGroup != null && this.currentGroup.rowCount() > 0) {
						return true;
					}
				} while (this.advanceGroup());
			}
		} else if (direction == -2) {
			if (this.currentGroup != null) {
				return this.currentGroup.resetPosition();
			}
		}
		return false;
	}

	@Override
	public void close() throws Exception {
		Group group = this.firstGroup;
		while (group != null) {
			group.closeCursors();
			group = group.getNext();
		}
	}

	@Override
	public Binding[] getColumns() throws Exception {
		return columns;
	}

	@Override
	public Object getColumnValue(int idx) throws Exception {
		return this.currentGroup.getValue(idx);
	}

	/**
	 * Returns the value of the column in the current row; the row argument is
	 * not used.
	 * 
	 * @return The value
	 */
	@Override
	public Object getValueAt(int idx, int row) throws Exception {
		return this.currentGroup.getValueAt(idx, row);
	}

	@Override
	public int getColumnCount() {
		// 0 while columns is null.
		return this.columns == null ? 0 : this.columns.length;
	}

	@Override
	public int getRowCount() throws Exception {
		// Counts only the current group's buffered batch.
		return this.currentGroup == null ? 0 : this.currentGroup.rowCount();
	}

	/**
	 * Sets up the listener for internal cursors used by this result set.
	 * 
	 * @param listener
	 *            The listener to setup.
	 */
	@Override
	public void setListener(CursorListener listener) {
		// Groups pass the listener to each cursor in prepareColumns, so it reaches only cursors
		// prepared after this call.
		Group group = this.firstGroup;
		while (group != null) {
			group.setListener(listener);
			group = group.getNext();
		}
	}

	public boolean openFirstGroup() throws Exception {
		this.currentGroup = this.firstGroup;
		return (this.firstGroup != null) && this.firstGroup.advance(this.rowContext);
	}

	public boolean advanceGroup() throws Exception {
		if (this.currentGroup != null) {
			// Frees the finished group's cursors and rows before moving on.
			this.currentGroup.closeCursors();
			// Move to the next group.
			this.currentGroup = this.currentGroup.advanceTo();
		}
		return (this.currentGroup != null) && this.currentGroup.advance(this.rowContext);
	}
}
