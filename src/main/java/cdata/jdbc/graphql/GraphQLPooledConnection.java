package cdata.jdbc.graphql;

import DalveVo.LogicalConnection;
import DalveVo.DriverUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * Represents a connection pooled connection.
 */
public class GraphQLPooledConnection implements PooledConnection {

	/**
	 * Guarded by its own monitor, separately from this object's lock, so adding or removing
	 * listeners never waits on close().
	 */
	private final Vector<ConnectionEventListener> connectionEventListeners = new Vector<>();
	private Connection physicalConnection;
	private Connection logicalConnection;

	/**
	 * The logical handle is created lazily by getConnection(), so a new pooled connection starts
	 * with none.
	 */
	GraphQLPooledConnection(Connection connection) throws SQLException {
		this.physicalConnection = connection;
		this.logicalConnection = null;
	}

	/**
	 * Returns the logical {@link java.sql.Connection} associated with this
	 * pooled connection, creating it on first use.
	 * 
	 * @return A {@link java.sql.Connection} object.
	 * @throws SQLException
	 */
	@Override
	public Connection getConnection() throws SQLException {
		// An error event is sent to listeners, but execution continues and a LogicalConnection is
		// still built around the null physical connection.
		if (physicalConnection == null) {
			fireConnectionEvent(2, new Exception("Invalid physical connection."));
		}

		// Repeated calls return the same logical handle until it or this pooled connection is closed.
		if (logicalConnection == null || logicalConnection.isClosed()) {
			logicalConnection = new LogicalConnection(physicalConnection, this);

		}

		return logicalConnection;
	}

	/**
	 * Add an event listener.
	 *
	 * @param listener
	 *            The listener to be added.
	 */
	@Override
	public void addConnectionEventListener(ConnectionEventListener listener) {
		synchronized (connectionEventListeners) {
			connectionEventListeners.add(listener);
		}
	}

	/**
	 * This method closes both the physical and logical connection.
	 * 
	 * @throws SQLException
	 */
	@Override
	public void close() throws SQLException {
		// The logical handle is closed before the physical one it wraps; each field is nulled so a
		// second close() does nothing.
		synchronized (this) {
			if (null != logicalConnection) {
				logicalConnection.close();
				logicalConnection = null;
			}
			if (null != physicalConnection) {
				physicalConnection.close();
				physicalConnection = null;
			}
		}
		// Listeners are dropped after closing, so no event reaches them once the connection is
		// gone.
		synchronized (connectionEventListeners) {
			connectionEventListeners.clear();
		}
	}

	@Override
	public void removeConnectionEventListener(ConnectionEventListener listener) {
		synchronized (connectionEventListeners) {
			connectionEventListeners.remove(listener);
		}
	}

	@Override
	public void addStatementEventListener(StatementEventListener listener) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void removeStatementEventListener(StatementEventListener listener) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Notifies the listeners: type 1 means the connection was closed, type 2
	 * means an error occurred.
	 */
	public void fireConnectionEvent(int type, Exception ex) {
		synchronized (connectionEventListeners) {
			// Iterates by index under the list lock, so listeners cannot be added or removed
			// mid-loop from another thread.
			for (int i = 0; i < connectionEventListeners.size(); i++) {
				ConnectionEventListener listener = connectionEventListeners.elementAt(i);
				if (listener != null) {
					// A fresh event is built per listener; a null exception is passed to the
					// converter as given.
					ConnectionEvent ce = new ConnectionEvent(this, DriverUtil.toSQLException(ex));
					// Types other than 1 or 2 notify nobody.
					switch (type) {
						case 1:
							listener.connectionClosed(ce);
							break;
						case 2:
							listener.connectionErrorOccurred(ce);
							break;
					}
				}
			}
		}
	}
}
