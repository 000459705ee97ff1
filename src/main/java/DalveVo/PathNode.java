/*
 * Keeps a tree of named path segments with children keyed by name, where a null name marks a root
 * and explicit marks nodes that carry their own path. merge and addToShallowest graft another tree
 * under explicit nodes. addChild copies new branches and merges same-named ones recursively.
 * renameKeys applies aliases, and appendJson writes the tree as single-quoted JSON with sorted
 * keys.
 */
package DalveVo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

class PathNode
{
	public String name;
	public HashMap<String, PathNode> children = new HashMap<>();
	public boolean explicit;
	public String path;

	public PathNode(String name, boolean explicit)
	{
		this.name = name;
		this.explicit = explicit;
	}

	/**
	 * Makes a deep copy, recursing through every descendant so that the copy shares no nodes with
	 * the source.
	 */
	public PathNode(PathNode other)
	{
		this.name = other.name;
		this.explicit = other.explicit;
		this.path = other.path;

		for(PathNode child : other.getChildren())
		{
			this.children.put(child.name, new PathNode(child));
		}
	}

	public void merge(PathNode incoming)
	{
		// The targets are gathered before any change, so clearing their explicit flags below does
		// not change the set.
		ArrayList<PathNode> explicitNodes = this.getExplicitNodes();

		if(explicitNodes.isEmpty())
		{
			// Graft onto this node
			if(!incoming.isRoot())
			{
				// A named incoming tree is added as one child, an unnamed root adds only its
				// children, and a root with no children changes nothing.
				this.explicit = false;
				this.addChild(incoming);
			}
			else if(incoming.children.size() > 0)
			{
				this.explicit = false;
				this.addChildren(incoming);
			}
		}
		else
		{
			// Graft onto every explicit node
			for(PathNode explicitNode : explicitNodes)
			{
				if(!incoming.isRoot())
				{
					explicitNode.explicit = false;
					explicitNode.addChild(incoming);
				}
				else if(incoming.children.size() > 0)
				{
					explicitNode.explicit = false;
					explicitNode.addChildren(incoming);
				}
			}
		}
	}
	
	public ArrayList<PathNode> getExplicitNodes()
	{
		ArrayList<PathNode> result = new ArrayList<PathNode>();
		collectExplicitNodes(result);
		return result;
	}
	
	private void collectExplicitNodes(ArrayList<PathNode> list)
	{
		if(this.explicit)
		{
			list.add(this);
		}
		for(PathNode child : this.getChildren())
		{
			child.collectExplicitNodes(list);
		}
	}

	public void addToShallowest(PathNode parentRoot)
	{
		// Nothing is added when the source is null or has no children; if this tree has no
		// explicit nodes, the children go directly under this node.
		if(parentRoot == null || parentRoot.children.size()==0) return;

		ArrayList<PathNode> targets = this.getShallowestNodes();
		if(targets.isEmpty())
		{
			// Add incoming children as direct children of the current root
			for(PathNode child : parentRoot.getChildren())
			{
				this.addChild(child);
			}
		}
		else
		{
			// Add incoming children under all the shallowest nodes
			for(PathNode target : targets)
			{
				for(PathNode child : parentRoot.getChildren())
				{
					target.addChild(child);
				}
			}
		}
	}
	
	private ArrayList<PathNode> getShallowestNodes()
	{
		ArrayList<PathNode> result = new ArrayList<PathNode>();
		int[] depth = new int[]{Integer.MAX_VALUE};
		collectShallowest(0, depth, result);
		return result;
	}
	
	private void collectShallowest(int currentDepth, int[] bestDepth, ArrayList<PathNode> targets)
	{
		// Skips subtrees deeper than the shallowest explicit depth found so far; for example,
		// explicit nodes at depths 2, 2 and 3 leave only the two at depth 2.
		if(currentDepth > bestDepth[0]) return;
		
		if(this.explicit)
		{
			if(currentDepth < bestDepth[0])
			{
				bestDepth[0] = currentDepth;
				targets.clear();
				targets.add(this);
			}
			else
			{
				targets.add(this);
			}
		}
		
		for(PathNode child : this.getChildren())
		{
			child.collectShallowest(currentDepth + 1, bestDepth, targets);
		}
	}

	public boolean isRoot()
	{
		return this.name == null;
	}

	public Collection<PathNode> getChildren()
	{
		return this.children.values();
	}

	public void renameKeys(HashMap<String, String> aliases)
	{
		if(aliases.size()==0) return;

		renameRecursive(this, aliases);
	}

	private static void renameRecursive(PathNode node, HashMap<String, String> aliases)
	{
		if(!node.isRoot())
		{
			String alias = aliases.get(node.name);
			if(alias != null)
			{
				node.name = alias;
			}
		}

		if(node.children.size() > 0)
		{
			// The children are re-keyed because renaming changes their map keys; if two children
			// end up with the same name, the later put replaces the earlier one.
			ArrayList<PathNode> pending = new ArrayList<>(node.getChildren());
			node.children.clear();

			for(PathNode child : pending)
			{
				renameRecursive(child, aliases);
				node.children.put(child.name, child);
			}
		}
	}

	public void addChildren(PathNode incomingParent)
	{
		if(incomingParent == null) return;

		for(PathNode incomingChild : incomingParent.getChildren())
		{
			this.addChild(incomingChild);
		}
	}

	public void addChild(PathNode incomingChild)
	{
		if(incomingChild == null) return;

		PathNode currentChild = this.children.get(incomingChild.name);
		if(currentChild == null)
		{
			// A new name gets a deep copy, so the incoming nodes are not shared with this tree.
			this.children.put(incomingChild.name, new PathNode(incomingChild));
		}
		else
		{
			// An existing same-named child stays explicit if either side is, keeps its own path if
			// it has one, and merges the grandchildren recursively.
			currentChild.explicit = currentChild.explicit || incomingChild.explicit;
			if(currentChild.path == null)
			{
				currentChild.path = incomingChild.path;
			}

			for(PathNode grandChild : incomingChild.getChildren())
			{
				currentChild.addChild(grandChild);
			}
		}
	}

	public void appendJson(StringBuilder buffer)
	{
		boolean empty = true;

		buffer.append("{");
		// The path is written only for explicit nodes that have one; for example, an explicit node
		// with path x and an empty child b gives {'path':'x','b':{}}.
		if(this.explicit && this.path != null)
		{
			buffer.append("'path':'").append(this.path).append("'");
			empty = false;
		}

		if(this.children.size() > 0)
		{
			for(String key : MapUtil.sortedKeys(this.children))
			{
				if(!empty)
				{
					buffer.append(",");
				}

				buffer.append("'").append(key).append("':");
				this.children.get(key).appendJson(buffer);
				empty = false;
			}
		}

		buffer.append("}");
	}
}
