/*
 * HTTP session that configures a token client with the session's settings, a bearer token and an
 * optional Negotiate or Kerberos login. When streaming is on it returns a chunk sink that writes
 * raw bytes into a packet buffer; otherwise it returns a buffered response stream.
 */
package DalveVo;

public class TokenAuthSession extends HttpSessionBase
{
	private boolean streaming;
	private PacketBuffer buffer;
	private boolean hasListener = false;
	
	public TokenAuthSession()
	{ }
	
	public TokenAuthSession( SessionContext session) throws MetadataException
	{
		super( session);
	}
	
	@Override
	public void configure( String path) throws MetadataException
	{
		if( client == null)
			client = new TokenClient();
		
		client.setup( session.getProperties(), SettingsParser.getSettings( session));
		client.setPath( path);
		client.setAutoRedirect( true);
		
		// prepare runs after the client's setup and path are set, but before the bearer header and
		// the negotiate flag are applied.
		prepare();
		if( !MapUtil.isEmpty( session.getProperty( "token")))
			client.setAuthorization( "Bearer " + session.getProperty( "token") );

		// Either scheme name, in any case, turns negotiate on.
		if( MapUtil.equalsIgnoreCase( session.getProperty( "AuthScheme"), "Negotiate") ||
			MapUtil.equalsIgnoreCase( session.getProperty( "AuthScheme"), "Kerberos") )
		{
			client.setNegotiate( true);
		}
	}
	
	@Override
	public ResponseStream createStream() throws MetadataException
	{
		if( streaming)
			return new ChunkSink( session, buffer);

		BufferedResponseStream stream = new BufferedResponseStream( session, true);
		if( hasListener)
			stream.setListener( this);
		
		return stream;
	}
	
	@Override
	public void onChunk( int level, long length, int size, byte[] bytes)
	{
		// In streaming mode a whole chunk is copied into stream while its size is below the buffer
		// size, and every chunk is passed to the sink. A failure is stored in error instead of
		// being thrown.
		if( streaming)
		{
			try
			{
				if( stream.size() < getBufferSize())
					stream.write( bytes);

				((ChunkSink) sink).writeChunk( bytes, 0, bytes.length);
			}
			catch( Exception ex) 
			{
				error = ex;
			}
		}
		else
			super.onChunk( level, length, size, bytes);
	}
	
	static class ChunkSink extends RawResponseDialect 
	{
	    private PacketBuffer sink;
		
		public ChunkSink( SessionContext session, PacketBuffer sink) throws MetadataException
		{
			super( session);
			// The base dialect is switched off, and the packet buffer is kept for writeChunk.
			super.setEnabled( false);
			this.sink = sink;
		}
		
		public void writeChunk( byte[] data, int offset, int size) throws Exception
		{
		    sink.writeBytes( data, offset, size);
		}
	}
}
