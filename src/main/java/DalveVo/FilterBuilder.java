/*
 * Builds nested AND/OR groups of condition strings under one root group. push opens scopes on a
 * stack that starts with the root and records how many it opened, so that pop can close that many.
 * add puts a condition into the innermost scope. join renders the groups of several builders as
 * one bracketed, comma-separated list without duplicates, and parse fills the root from a filter
 * string.
 */
package DalveVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Stack;

public class FilterBuilder
{
	private final FilterGroup root = new FilterGroup();
	private Stack<FilterGroup> scopes;
	private ScopeCounter counter;

	private FilterBuilder()
	{ }

	public static FilterBuilder create()
	{
		return new FilterBuilder();
	}
	
	public static FilterBuilder copy( FilterBuilder filter)
	{
		FilterBuilder builder = new FilterBuilder();
		for( FilterGroup group : filter.root.groups)
			builder.root.groups.add( new FilterGroup( group));
			
		return builder;
	}
	
	/**
	 * The stack is created on the first push. Inside an OR scope an AND group is opened first, so
	 * the new entry becomes one alternative; isGroup then opens an OR scope on top.
	 */
	public void push( boolean isGroup)
	{
		if( scopes == null)
		{
			scopes = new Stack<>();
			scopes.push( root);
			counter = new ScopeCounter( 8);
		}
		
		int opened = 0;
		if( scopes.peek().orScope)
		{
			pushScope( false);
			opened++;
		}
		
		if( isGroup)
		{
			pushScope( true);
			opened++;
		}

		counter.record( opened);
	}
	
	public void pop()
	{
		if( scopes == null || counter.isEmpty())
			return;
		
		int count = counter.consume();
		// The root stays at the bottom of the stack even when pops outnumber the scopes that were
		// opened.
		for( int i=0; i<count && scopes.size() > 1; i++)
			scopes.pop();
	}
	
	private void pushScope( boolean isOrScope)
	{
		FilterGroup group = new FilterGroup();
		group.orScope = isOrScope;
		scopes.peek().groups.add( group);
		scopes.push( group);
	}
	
	public void add( String condition)
	{
		// Conditions are dropped until a push has opened a scope above the root.
		if( scopes == null || scopes.size() <= 1)
			return;

		FilterGroup current = scopes.peek();
		// In an OR scope each condition gets its own group and so becomes a separate alternative;
		// otherwise conditions join the current group.
		if( current.orScope)
		{
			FilterGroup group = new FilterGroup();
			group.conditions.add( condition);
			current.groups.add( group);
		}
		else
			current.conditions.add( condition);
	}
	
	public boolean hasConditions()
	{
		return root.isEffective();
	}

	public FilterBuilder replaceValues( HashMap<String, String> replaces)
	{
		if( replaces.size() > 0)
			root.replaceValues( replaces);
		
		return this;
	}
	
	ArrayList<FilterGroup> getGroups()
	{
		return root.groups;
	}

	public static String join( ArrayList<FilterBuilder> filters)
	{
		if( filters.size() == 0)
			return "";
			
		StringBuilder buffer = new StringBuilder();
		HashSet<String> reserved = new HashSet<>();
		for( FilterBuilder filter : filters)
		{
			for( FilterGroup group : filter.root.groups)
			{
				if( !group.isEffective())
					continue;
				
				StringBuilder builder = new StringBuilder();
				group.appendTo( builder);
				String groupStr = builder.toString();
				// Groups are compared by their rendered text, so the same group coming from two
				// builders appears only once.
				if( reserved.contains( groupStr))
					continue;
				
				reserved.add( groupStr);
				if( buffer.length() > 0)
					buffer.append(",");
				buffer.append( groupStr);
			}
		}
		
		if( buffer.length() == 0)
			return "";
		
		return "[" + buffer.toString() + "]";
	}

	public static FilterBuilder parse( String sqlFilter) throws MetadataException 
	{
		sqlFilter = MapUtil.trim( sqlFilter);
		if( MapUtil.isEmpty( sqlFilter))
			return new FilterBuilder();
		
		FilterBuilder filter = new FilterBuilder();
		FilterParser parser = new FilterParser( sqlFilter);
		parser.parseInto( filter.root);
		return filter;
	}
}
