/*
 * Builds relational metadata, meaning views or their columns plus temporary tables, from the
 * GraphQL schema held in catalogIndex. The walk starts at the query type: fields are grouped into
 * aliases, and each composite field becomes a table through emitTable. That table's leaf and
 * flattened object fields become columns, and its arguments become filter columns, pagination data
 * and possible query paths. collectFields then recurses into the table's type, handing down copies
 * of the inherited lists. A ScopedNameFilter carried through the recursion bounds depth and stops
 * type cycles, and each enter or push on it is matched by a leave or pop. Mutation arguments
 * separately become temporary tables when exposeDynamicProcedures is set, and pushColumns switches
 * output from table metadata to column metadata.
 */
package DalveVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import DalveVo.ColumnModel.Column;
import DalveVo.IntrospectionParser.FieldDef;
import DalveVo.IntrospectionParser.InputValueDef;
import DalveVo.IntrospectionParser.TypeDef;
import DalveVo.IntrospectionParser.TypeKind;
import DalveVo.IntrospectionParser.TypeRef;

/**
 * Relies on inherited state: catalogIndex, context, the expand and exposure settings, and the base
 * catalog and schema names. Apart from the two overrides, every method is a private helper reached
 * from initializeMetadata.
 */
public class GraphqlColumnGenerator extends AbstractCatalogMetadata {

	/**
	 * Key names in priority order. pickIdentifierField lets a later field replace an earlier pick
	 * only by matching a name with a lower index, so a field matching id beats one matching code.
	 * Entries must be lower case, because matchesIgnoringUnderscores lower-cases only the field
	 * name.
	 */
	private static final String[] preferredKeyNames = { "id", "code" };

	/**
	 * Description hints in priority order. They are used by pickIdentifierField only while no
	 * field has matched a key name, and are searched for case-insensitively in the field
	 * description.
	 */
	private static final String[] identifierHints = {
			"identifier",
			"unique",
			"country code"
	};

	/**
	 * Set from the PushColumns property in initializeMetadata. When true, emitTable and
	 * addTemporaryTables write column metadata and fillTableRows returns once columns are built.
	 * When false, table metadata is written instead.
	 */
	private boolean pushColumns;


	/**
	 * Builds the schema request from the inherited connection.
	 */
	@Override
	protected IntrospectionQuery createIntrospectionQuery() throws MetadataException {
		return RequestFactory.newRequest(connection);
	}

	/**
	 * Reads the query and mutation types from catalogIndex, so that index must already be filled.
	 * The query walk starts with empty path, filter, column and pagination lists, so root tables
	 * inherit nothing.
	 */
	@Override
	protected void initializeMetadata() throws MetadataException {
		// Read before any table is emitted, because emitTable, fillTableRows and
		// addTemporaryTables all branch on it; a missing property gives false.
		pushColumns = MapUtil.asBoolean(context.getProperty("PushColumns"), false);
		TypeDef queryType = catalogIndex.getQueryType();
		String queryName = queryType.getName();
		// One filter instance, limited by expandTablesDepth and typeRecursion, is shared by the
		// whole query walk.
		ScopedNameFilter nameFilter = new ScopedNameFilter(expandTablesDepth, typeRecursion);
		nameFilter.setPrefix(queryName);
		collectFields(queryType, nameFilter, 0, "", new ArrayList<PossiblePaths>(), new ArrayList<FilterBuilder>(),
				new ArrayList<Column>(), new ArrayList<Column>(), new ArrayList<PaginationInfo>());
		if (exposeDynamicProcedures) {
			TypeDef mutationType = catalogIndex.getMutationType();
			// Mutation inputs use their own filter with the temporary-table depth, shared by every
			// mutation field, so their limits do not mix with the query walk.
			ScopedNameFilter tempNameFilter = new ScopedNameFilter(expandTemporaryTablesDepth, typeRecursion);
			for (FieldDef mutation : mutationType.getFields()) {
				String mutationName = mutation.getName();
				addTemporaryTables(mutationName, "", "", mutation.getArgs(), 0, tempNameFilter);
			}
		}
	}


	/**
	 * Emits tables for each composite field of type, and through emitTable recurses into their
	 * types. The list arguments carry what a child table inherits from its ancestors: query paths,
	 * one-of filter groups, argument columns, parent identifier copies and pagination data.
	 * emitTable works on copies of them, so this method never changes them itself. depth is added
	 * to the filter depth when emitTable computes depth attributes.
	 */
	private void collectFields(TypeDef type, ScopedNameFilter nameFilter, int depth, String prefix, ArrayList<PossiblePaths> possiblePaths,
			ArrayList<FilterBuilder> filter, ArrayList<Column> inheritedArgumentColumns, ArrayList<Column> separateTableColumns, ArrayList<PaginationInfo> paginationInfo) throws MetadataException {
		// groupFieldsByAlias puts groups headed by union or interface fields last. As a result,
		// object tables are emitted and recorded in processedTypes before argsSatisfiedBySeen
		// consults it.
		ArrayList<ArrayList<FieldDef>> fieldGroups = groupFieldsByAlias(type);
		// Null when neither interfaces nor unions are expanded. The union and interface branches
		// reach argsSatisfiedBySeen only after checking their own expand flag, so they never see
		// it null.
		HashSet<String> processedTypes = null;
		if (expandInterfaces || expandUnions)
			processedTypes = new HashSet<String>();

		for (ArrayList<FieldDef> fieldGroup : fieldGroups) {
			// Only the head of the alias group decides the table type; the other aliases add
			// arguments and paths in fillTableRows.
			FieldDef primaryField = fieldGroup.get(0);
			TypeRef typeRef = primaryField.getType();
			if (!isComposite(typeRef)) continue;
			String fieldTypeName = typeRef.getUnwrappedName();
			TypeDef fieldType;

			// A type reported by getEdgeNodeType takes precedence, and its canonical name replaces
			// the name from the type reference. Otherwise the type is resolved by the kind of the
			// reference.
			if ((fieldType = catalogIndex.getEdgeNodeType(fieldTypeName)) != null) {
				fieldTypeName = fieldType.getName();
			} else if (typeRef.isObject()) {
				fieldType = catalogIndex.getObjectType(fieldTypeName);
			} else if (typeRef.isUnion()) {
				fieldType = catalogIndex.getUnionType(fieldTypeName);
			} else if (typeRef.isInterface()) {
				fieldType = catalogIndex.getInterfaceType(fieldTypeName);
			} else continue;

			// A type unknown to catalogIndex, or one the filter matches, yields no table.
			if (fieldType == null || nameFilter.matches(fieldTypeName)) continue;

			TypeKind fieldTypeKind = fieldType.getKind();

			if (fieldTypeKind == TypeKind.OBJECT) {
				emitTable(nameFilter, prefix, possiblePaths, filter, paginationInfo, separateTableColumns, inheritedArgumentColumns, fieldGroup, primaryField, null, depth, fieldType);
				// Recorded so that later union or interface fields can be skipped when one of
				// their implementations already has a table.
				if (processedTypes != null) processedTypes.add(fieldTypeName);
			}
			else if (fieldTypeKind == TypeKind.UNION) {
				// A union is skipped when argsSatisfiedBySeen finds only required leaf and
				// pagination arguments and a member type already has a table. Otherwise each
				// member gets its own fragment table one level deeper, named after the field and
				// the member.
				if (!expandUnions || argsSatisfiedBySeen(primaryField, fieldType, processedTypes)) continue;
				// when field is union
				for (TypeRef fragmentTypeRef : fieldType.getPossibleTypes()) {
					emitTable(nameFilter, prefix, possiblePaths, filter, paginationInfo, separateTableColumns, inheritedArgumentColumns, fieldGroup, primaryField, fieldTypeName, depth + 1,
							catalogIndex.getObjectType(fragmentTypeRef.getUnwrappedName()));
				}
			}
			else if (fieldTypeKind == TypeKind.INTERFACE) {
				// Same skip rule as for unions. The interface's own table is added only when it
				// has several implementations, and each implementation still gets a fragment
				// table.
				if (!expandInterfaces || argsSatisfiedBySeen(primaryField, fieldType, processedTypes)) continue;
				// when field is interface
				ArrayList<TypeRef> possibleTypes = fieldType.getPossibleTypes();
				// more than one implementation: also emit a table for the interface itself
				if (possibleTypes.size() > 1) {
					emitTable(nameFilter, prefix, possiblePaths, filter, paginationInfo, separateTableColumns, inheritedArgumentColumns, fieldGroup, primaryField, null, depth, fieldType);
				}
				for (TypeRef fragmentTypeRef : possibleTypes) {
					emitTable(nameFilter, prefix, possiblePaths, filter, paginationInfo, separateTableColumns, inheritedArgumentColumns, fieldGroup, primaryField, fieldTypeName, depth + 1,
							catalogIndex.getObjectType(fragmentTypeRef.getUnwrappedName()));
				}
			}
		}
	}

	/**
	 * Returns true only when all of these hold: the field has arguments, and each one is either a
	 * non-null leaf (or a non-null list of non-null leaves) or a nullable pagination argument; at
	 * least one is of the first kind; and some possible type of type is in processedTypes.
	 * Example: node(id: ID!) returning an interface whose implementation was already emitted gives
	 * true, while adding a nullable non-pagination argument gives false.
	 */
	private boolean argsSatisfiedBySeen(FieldDef field, TypeDef type, HashSet<String> processedTypes) {
		ArrayList<InputValueDef> args = field.getArgs();
		if (args.isEmpty()) return false;
		boolean foundUniqueArg = false;
		for (InputValueDef arg : args) {
			TypeRef typeRef = arg.getType();
			if (typeRef.getKind() == TypeKind.NON_NULL) {
				typeRef = typeRef.getOfType();
				// A required list counts only when its items are required too: [ID!]! passes,
				// [ID]! returns false.
				if (typeRef.getKind() == TypeKind.LIST) {
					typeRef = typeRef.getOfType();
					if (typeRef.getKind() != TypeKind.NON_NULL) return false;
				}
				if (typeRef.isLeafType()) {
					foundUniqueArg = true;
				} else return false;
			} else if (!PaginationInfo.isPaginationArgument(arg.getName())) return false;
		}
		if (!foundUniqueArg) return false;
		for (TypeRef typeRef : type.getPossibleTypes())
			if (processedTypes.contains(typeRef.getUnwrappedName())) return true;
		return false;
	}

	/**
	 * Tries to add fieldDef to the alias group whose head is groupEquivalent.get(0). It returns
	 * true only when the field was inserted. The insert position matters: the field at index 0
	 * becomes primaryField for table generation and names the table, so a list or connection goes
	 * ahead of the bare named type it holds, and fewer required arguments ahead of more.
	 */
	private boolean tryMergeAlias(ArrayList<FieldDef> groupEquivalent, FieldDef fieldDef) {
		FieldDef equivalent = groupEquivalent.get(0);
		TypeRef equivalentTypeRef = equivalent.getType();
		TypeRef typeRef = fieldDef.getType();
		TypeRef equivalentUnwrappedTypeRef = equivalentTypeRef.getUnwrapped();
		TypeRef unwrappedTypeRef = typeRef.getUnwrapped();
		// Only object, interface and union results can be aliases, so scalar fields always stay
		// alone.
		if (!isComposite(equivalentUnwrappedTypeRef)) return false;
		if (!isComposite(unwrappedTypeRef)) return false;

		TypeKind equivalentUnwrappedKind = equivalentUnwrappedTypeRef.getKind();
		TypeKind unwrappedKind = unwrappedTypeRef.getKind();
		String equivalentTypeName = equivalentTypeRef.getNameForKind(equivalentUnwrappedKind);
		if (MapUtil.isNullOrEmpty(equivalentTypeName)) return false;
		String typeName = typeRef.getNameForKind(unwrappedKind);
		if (MapUtil.isNullOrEmpty(typeName)) return false;

		// The names must share a stem. Example: userById and users both start with user, userById
		// is cut at By to user, and users is the plural of user.
		if (!sameNameStem(equivalent.getName(), fieldDef.getName())) return false;

		String equivalentTypeRefString = equivalentTypeRef.toString();
		String typeRefString = typeRef.toString();
		TypeDef equivalentType;
		// If the head's type has an edge node type that the candidate's type text names, with or
		// without !, the candidate goes after the head. The next check is the mirror case and puts
		// the candidate first, so the field with the edge node type heads the group.
		equivalentType = catalogIndex.getEdgeNodeType(equivalentTypeName);
		if (equivalentType != null && MapUtil.matchesAny(new String[] { equivalentType.getName(), equivalentType.getName() + '!' }, typeRefString)) {
			groupEquivalent.add(fieldDef);
			return true;
		}
		TypeDef type = catalogIndex.getEdgeNodeType(typeName);
		if (type != null && MapUtil.matchesAny(new String[] { type.getName(), type.getName() + '!' }, equivalentTypeRefString)) {
			groupEquivalent.add(0, fieldDef);
			return true;
		}
		// Types differ textually. A plain X is grouped behind a list of X; whichever side is the
		// list goes first.
		if (!MapUtil.equalsLoosely(equivalentTypeRefString, typeRefString)) {
			// Example: head [User!] and candidate User. matchesBracketed finds User inside the
			// brackets, so the plain field is appended and the list stays the head.
			if (matchesBracketed(equivalentTypeRefString, typeName)) {
				groupEquivalent.add(fieldDef);
				return true;
			} else if (matchesBracketed(typeRefString, equivalentTypeName)) {
				groupEquivalent.add(0, fieldDef);
				return true;
			}
		}
		// sameType compares kind and name at every wrapper level, so fields typed User and User!
		// that reach this check are not grouped.
		if (sameType(equivalentTypeRef, typeRef)) {
			// if no parameters in second alias - put it first
			// if enquals parametes and second alias has not required - put it before necessary
			if (fieldDef.getArgs().size() == 0)
				groupEquivalent.add(0, fieldDef);
			else if (hasRequiredArg(equivalent) && !hasRequiredArg(fieldDef))
				groupEquivalent.add(0, fieldDef);
			else
				groupEquivalent.add(fieldDef);
			return true;
		}
		return false;
	}

	/**
	 * Picks an equivalent identifier column
	 */
	private String pickIdentifierField(ArrayList<FieldDef> fields) {
		String identifierField = null;
		String description = null;
		String currentDescription = null;

		int currentKeyNameIndex = Integer.MAX_VALUE;
		int currentDescIndex = Integer.MAX_VALUE;

		for (FieldDef field : fields) {
			String name = field.getType().getNameForKind(TypeKind.SCALAR);
			String fieldName = field.getName();
			// A field of scalar type ID wins at once, ahead of any name match found earlier.
			if (MapUtil.equalsIgnoreCase("ID", name)) return fieldName;

			// Only names ranked before the current best are tried, so a later field replaces the
			// pick only with a better-ranked name. Example: fields code then _id_. code sets index
			// 1, then _id_ matches id at index 0 and replaces it.
			for (int i = 0; i < currentKeyNameIndex && i < preferredKeyNames.length; ++i) {
				if (matchesIgnoringUnderscores(preferredKeyNames[i], fieldName)) {
					currentKeyNameIndex = i;
					identifierField = fieldName;
					break;
				}
			}
			// Descriptions are consulted only while no key name has matched; after that, hints are
			// ignored for every later field.
			if (currentKeyNameIndex == Integer.MAX_VALUE) {
				description = field.getDescription();
				if (!MapUtil.isNullOrEmpty(description)) {
					for (int i = 0; i < currentDescIndex && i < identifierHints.length; ++i) {
						if (MapUtil.containsIgnoreCase(description, identifierHints[i], true)) {
							currentDescIndex = i;
							currentDescription = fieldName;
							break;
						}
					}
				}
			}
		}
		// Returns null when neither a key name nor a description hint matched.
		return identifierField != null ? identifierField : currentDescription;
	}

	/**
	 * Emits one table for the head field of an alias group, with fragmentType as its row type,
	 * then recurses into its fields. fragmentTypeName is non-null only for union or interface
	 * members; it adds the member name to the table name and changes how the filter is entered.
	 * Nothing is emitted when enterPath refuses the type.
	 */
	private void emitTable(ScopedNameFilter nameFilter, String prefix, ArrayList<PossiblePaths> possiblePathList,
			ArrayList<FilterBuilder> oneOfGroupsList, ArrayList<PaginationInfo> paginationInfoList,
			ArrayList<Column> separateTableColumns, ArrayList<Column> inheritedArgumentColumns, ArrayList<FieldDef> fieldGroup,
			FieldDef primaryField, String fragmentTypeName, int depth, TypeDef fragmentType)
			throws MetadataException {
		String fragmentTypeNameLocal = fragmentType.getName();
		TypeDef connection = catalogIndex.getConnectionType(fragmentTypeNameLocal);
		boolean isFragment = fragmentTypeName != null;
		boolean generateColumns = !nameFilter.isBeyondMaxDepth();
		int currentDepth = nameFilter.getDepth();
		// Depths come from the filter before it is entered. Example: filter depth 0 and depth 0
		// give 1 for both. A union member at depth 1 gives 2 for the parent depth but 1 for paths,
		// because a fragment adds no path level.
		int noncolumnParentDepth = currentDepth + depth + 1; // +1 means parent for current column
		int possiblePathsDepth = currentDepth + depth + (isFragment ? 0 : 1);

		// Example: prefix search, field results and member User give search_results_User.
		String newPrefix = joinPath(prefix, primaryField.getName(), '_');
		if (isFragment) newPrefix = joinPath(newPrefix, fragmentTypeNameLocal, '_');

		// A type with a connection type enters the filter without pushing a name; every other type
		// is pushed by enterPath. The leave or pop at the end must match this choice.
		if (connection != null) // simple (do not put new type name, allow it to continue with primary alias)
			nameFilter.enter();
		else if (!enterPath(nameFilter, fragmentTypeName, isFragment, fragmentTypeNameLocal))
			return;

		// emitViews only decides whether this level writes output; child tables are still
		// collected when it is false.
		boolean emitViews = shouldDescend(currentDepth, primaryField);
		// The "own" lists feed this table's own metadata and the "child" lists feed child
		// tables. They are copies so that neither set changes the caller's lists.
		ArrayList<PossiblePaths> ownPossiblePathsList = new ArrayList<PossiblePaths>(possiblePathList.size());
		ArrayList<FilterBuilder> ownOneOfGroupsList = (ArrayList<FilterBuilder>) oneOfGroupsList.clone();
		ArrayList<PaginationInfo> ownPaginationInfoList = (ArrayList<PaginationInfo>) paginationInfoList.clone();
		ArrayList<Column> rawOwnColumns = (ArrayList<Column>) inheritedArgumentColumns.clone();
		ArrayList<PossiblePaths> childPossiblePathsList = new ArrayList<PossiblePaths>(possiblePathList.size());
		ArrayList<FilterBuilder> childOneOfGroupsList = (ArrayList<FilterBuilder>) oneOfGroupsList.clone();
		ArrayList<Column> childColumns = (ArrayList<Column>) inheritedArgumentColumns.clone();
		ArrayList<Column> separateTableColumnsUpdated = (ArrayList<Column>) separateTableColumns.clone();

		FieldCollector newCollector = new FieldCollector();
		// The collector's filter is nested in nameFilter with the column depth limit. Its last
		// argument is true only when child tables are beyond the depth limit, which lets list
		// fields become inline fragment columns instead of separate tables.
		Column identifierColumn = addFieldColumns(newCollector, fragmentType, false, "", "", new ScopedNameFilter(expandColumnsDepth, nameFilter), !generateColumns);
		fillTableRows(newPrefix, emitViews, fieldGroup, fragmentType, isFragment, noncolumnParentDepth, possiblePathsDepth, ownPaginationInfoList, possiblePathList,
				ownPossiblePathsList, childPossiblePathsList, ownOneOfGroupsList, childOneOfGroupsList, newCollector.getColumns(), rawOwnColumns, childColumns,
				separateTableColumnsUpdated);

		// Must follow fillTableRows, which appends argument columns to rawOwnColumns.
		newCollector.mergeColumns(separateTableColumns, rawOwnColumns);

		if (emitViews) {
			// Column order is the identifier first, then the ancestors' identifier copies with
			// their identifier flag cleared, then the remaining field columns, then argument
			// columns.
			if (pushColumns) {
				if (identifierColumn != null) {
					writeColumn(context, baseCatalogName, baseSchemaName, newPrefix, false, identifierColumn);
				}
				for (Column column : separateTableColumns) {
					writeColumn(context, baseCatalogName, baseSchemaName, newPrefix, false, column.setIdentifier(false));
				}
				for (Column column : newCollector.getColumns()) {
					if (column == identifierColumn) continue;
					writeColumn(context, baseCatalogName, baseSchemaName, newPrefix, false, column);
				}
				for (Column column : rawOwnColumns) {
					writeColumn(context, baseCatalogName, baseSchemaName, newPrefix, false, column);
				}
			} else {
				// Without pushColumns the table is described once, with its paths, pagination,
				// page sizes and one-of groups serialized into attributes.
				writeTableMetadata(newPrefix, primaryField.getDescription(), "VIEW",
						new String[] {
							"other:possiblePaths", PossiblePaths.toJson(ownPossiblePathsList),
							"other:paginationObjects", PaginationInfo.toJson(ownPaginationInfoList),
							"other:pageSizes", repeatPageSizes(currentDepth),
							"other:oneOfGroups", FilterBuilder.join(ownOneOfGroupsList),
							"IsStandardTable", MapUtil.booleanToString(false)
						});
			}
		}
		// Children receive the child lists. These hold the ancestors' argument columns plus this
		// table's arguments renamed with the table prefix, and the identifier copies added by
		// fillTableRows.
		if (generateColumns)
			collectFields(fragmentType, nameFilter, depth, newPrefix, childPossiblePathsList, childOneOfGroupsList,
					     		childColumns, separateTableColumnsUpdated, ownPaginationInfoList);

		if (connection != null)
			nameFilter.leave();
		else
			nameFilter.pop();
	}

	/**
	 * Turns the arguments of every alias in fieldGroup into columns and filter mappings. Argument
	 * columns that match a returned column reuse it; the others become new columns. This table's
	 * keys go into the "own" maps, and the keys as seen from child tables, prefixed with
	 * tableName_, go into the "child" maps. When pushColumns is set only the columns are built,
	 * and pagination and path metadata are skipped.
	 */
	private void fillTableRows(String tableName, boolean emitViews, ArrayList<FieldDef> fieldGroup, TypeDef type,
			boolean isFragment, int parentForNoncolumnDepth, int parentForPathDepth, ArrayList<PaginationInfo> paginationInfo,
			ArrayList<PossiblePaths> possiblePath,
			ArrayList<PossiblePaths> possiblePathsOwn, ArrayList<PossiblePaths> possiblePathsChild,
			ArrayList<FilterBuilder> oneOfGroupsOwn, ArrayList<FilterBuilder> oneOfGroupsChild,
			ArrayList<Column> newColumns,
			ArrayList<Column> currentColumns,
			ArrayList<Column> childColumns,
			ArrayList<Column> separateTableColumns) {
		ArrayList<PossiblePaths> argPossiblePathsList = new ArrayList<>();
		ArrayList<FilterBuilder> argOneOfGroupList = new ArrayList<>();

		ArrayList<Column> argsDistinctColumns = new ArrayList<>();
		HashSet<String> addedArgs = new HashSet<>();

		// One filter serves every alias in the group. addArgumentColumns pops whatever it pushes,
		// so the filter is balanced between fields.
		ScopedNameFilter argsNameFilter = new ScopedNameFilter(expandArgumentsDepth + 1, typeRecursion);
		for (FieldDef field : fieldGroup) {
			PossiblePaths argPossiblePaths = PossiblePaths.create();
			FilterBuilder argOneOfGroup = FilterBuilder.create();
			ArrayList<Column> fieldColumns = new ArrayList<>();
			// No field path is given, so pagination arguments are left out and each column gets
			// depth and mirror attributes rather than pseudo-column ones.
			addArgumentColumns(field.getArgs(), fieldColumns, argPossiblePaths, argOneOfGroup, argsNameFilter, parentForPathDepth, null, null, "", "", null);
			// keep the first argument column for each normalized name
			for (Column column : fieldColumns) {
				String name = MapUtil.normalizeCase(column.name);
				if (!addedArgs.contains(name)) {
					addedArgs.add(name);
					argsDistinctColumns.add(column);
				}
			}
			argPossiblePathsList.add(argPossiblePaths);
			argOneOfGroupList.add(argOneOfGroup);
		}

		// Links each argument column to the returned column that reuses it. A returned column that
		// already has a filter is never matched.
		HashMap<Column, Column> rawToArgsMap = new HashMap<>();
		HashSet<Column> indistinct = new HashSet<>();
		for (Column column : newColumns) {
			Column argColumn = null;
			if (!column.attributes.containsKey("other:filter")) {
				argColumn = findMatchingColumn(column, argsDistinctColumns);
			}
			// Example: returned column id and list argument ids of the same type match through the
			// plural. The returned column takes the argument's filter and type attributes and is
			// marked as not a mirror.
			if (argColumn != null) {
				copyOtherKeys(argColumn, column, new String[] {"other:filter", "other:argumentType",
						"other:inputPath", "other:argListOfType", "other:mutationArgListOfType" });
				column.putAttribute("other:mirror", "false");
				rawToArgsMap.put(argColumn, column);
			} else {
				// check for indistinct names
				for (Column argColumn0 : argsDistinctColumns) {
					// An argument that shares a name with a returned column it could not be
					// matched to is marked indistinct, and is then left out of this table's own
					// columns.
					if (MapUtil.equalsIgnoreCase(argColumn0.name, column.name)) {
						indistinct.add(argColumn0);
					}
				}
			}
			// Each identifier column is copied for child tables as tableName_name with the parent
			// depth; the path is set only when this level emits output.
			if (column.identifier) {
				Column newColumn = ((Column) column.clone()).setName(tableName + '_' + column.name)
					.putAttribute("other:depth", MapUtil.intToString(parentForNoncolumnDepth));
				if (emitViews)
					newColumn.setPath(tableName + '.' + column.name);
				separateTableColumns.add(newColumn);
			}
		}


		HashMap<String, String> mapForPossibleParameters = new HashMap<>();
		HashMap<String, String> mapForPossibleFilters = new HashMap<>();
		// Builds two renaming maps for the recorded paths and one-of groups. The parameters map
		// sends each argument to the column that supplies it on this table; the filters map sends
		// it to the column a child table uses. Example: for table users, argument id reusing
		// identifier id maps to id and to users_id.
		for (Column newColumn : argsDistinctColumns) {
			Column rawcolumn = rawToArgsMap.get(newColumn);
			if (!indistinct.contains(newColumn)) {
				if (rawcolumn != null) {
					// added existing
					mapForPossibleParameters.put(newColumn.name, rawcolumn.name);
				} else {
					// added new
					mapForPossibleParameters.put(newColumn.name, newColumn.name);
					currentColumns.add(newColumn);
				}
			}
			if (rawcolumn != null && rawcolumn.identifier) {
				mapForPossibleFilters.put(newColumn.name, tableName + '_' + rawcolumn.name);
			} else {
				// Otherwise the child-side column is tableName_arg. An identifier copy of that
				// name takes the filter attributes; if there is none, a new copy is added to the
				// child columns.
				String argName = tableName + '_' + newColumn.name;
				Column argColumn = null;
				for (Column separateColumn : separateTableColumns) {
					if (MapUtil.equalsIgnoreCase(separateColumn.name, argName)) {
						argColumn = separateColumn;
						break;
					}
				}
				if (argColumn != null) {
					copyOtherKeys(newColumn, argColumn, new String[] {"other:filter", "other:argListOfType", "other:mutationArgListOfType" });

					argColumn.putAttribute("other:mirror", "false");
					mapForPossibleFilters.put(newColumn.name, argColumn.name);
				} else {
					argColumn = ((Column) newColumn.clone()).setName(argName);
					mapForPossibleFilters.put(newColumn.name, argColumn.name);
					childColumns.add(argColumn);
				}
			}
		}

		if (pushColumns) return; // all is done for table

		// Runs once per alias. argPossiblePathsList and argOneOfGroupList were filled in the same
		// order, so fieldIndex finds this alias's entries.
		for (int fieldIndex = 0; fieldIndex < fieldGroup.size(); ++fieldIndex) {
			FieldDef field = fieldGroup.get(fieldIndex);
			TypeRef typeRef = field.getType();
			TypeDef nextTypeDef = type;
			boolean isConnection = false;
			if (typeRef.isObject()) {
				String fieldTypeName = typeRef.getUnwrappedName();
				// A field whose type has an edge node type is paged on that type's own fields, and
				// its paths step through edges/node.
				isConnection = catalogIndex.getEdgeNodeType(fieldTypeName) != null;
				if (isConnection)
					nextTypeDef = catalogIndex.getObjectType(fieldTypeName);
			}
			PaginationInfo paginationInfo0 = createPagination(parentForPathDepth, field, nextTypeDef, isConnection);
			if (paginationInfo0 != null)
				paginationInfo.add(paginationInfo0);

			FilterBuilder oneOfGroups = argOneOfGroupList.get(fieldIndex);
			// One-of groups are propagated only when they hold conditions.
			if (oneOfGroups.hasConditions()) {
				oneOfGroupsOwn.add(FilterBuilder.copy(oneOfGroups).replaceValues(mapForPossibleParameters));
				oneOfGroupsChild.add(FilterBuilder.copy(oneOfGroups).replaceValues(mapForPossibleFilters));
			}

			PossiblePaths argPossiblePaths = argPossiblePathsList.get(fieldIndex);
			// Example: field users with an edge node type, as a fragment on User, gives
			// /users/edges/node/... on User.
			String childFieldName = '/' + field.getName() + (isConnection ? "/edges/node" : "") + (isFragment ? "/... on " + type.getName() : "");

			PossiblePaths argPossiblePathsOwn = PossiblePaths.copy(argPossiblePaths).replaceValues(mapForPossibleParameters);
			PossiblePaths argPossiblePathsChild = PossiblePaths.copy(argPossiblePaths).replaceValues(mapForPossibleFilters);
			// Without ancestor paths each alias yields one path. Otherwise every ancestor path is
			// combined with this alias, so n ancestors and m aliases give n times m entries.
			if (possiblePath.size() == 0) {
				possiblePathsOwn.add(argPossiblePathsOwn.appendPath(childFieldName));
				possiblePathsChild.add(argPossiblePathsChild.appendPath(childFieldName));
			} else {
				for (PossiblePaths possiblePaths : possiblePath) {
					possiblePathsOwn.add(PossiblePaths.copy(possiblePaths).merge(argPossiblePathsOwn).appendPath(childFieldName));
					possiblePathsChild.add(PossiblePaths.copy(possiblePaths).merge(argPossiblePathsChild).appendPath(childFieldName));
				}
			}
		}
	}



	/**
	 * Decides whether emitTable writes output for a field. List results and types with an edge
	 * node type always do, and a type for which getConnectionType finds a type never does.
	 * Otherwise objectExposure decides: NONE never, top level always, and deeper levels only with
	 * DEEP and when the field has arguments. Non-composite fields give false.
	 */
	private boolean shouldDescend(int currentDepth, FieldDef primaryField) {
		TypeRef typeRef = primaryField.getType();
		if (typeRef.isList()) return true;
		if (isComposite(typeRef)) {
			String fieldTypeName = typeRef.getUnwrappedName();
			TypeDef type = catalogIndex.getEdgeNodeType(fieldTypeName);
			if (type != null) return true;
			type = catalogIndex.getConnectionType(fieldTypeName);
			if (type != null) return false;
			if (objectExposure == ObjectExposureMode.NONE) return false;
			// below the top level only DEEP exposure emits views, and only for fields with arguments
			if (currentDepth > 0) {
				if (objectExposure != ObjectExposureMode.DEEP) return false;
				return primaryField.getArgs().size() > 0;
			}
			return true;
		}
		return false;
	}

	/**
	 * Flattens arguments into leaf columns, descending into input objects. A nested leaf is named
	 * by joining all argument names with _, for example filter_name. It keeps the outermost
	 * argument's name and type text as oneOfPrefix and oneOfPath, so its filter targets that outer
	 * argument. A non-null fieldPath turns the leaves into pseudo columns bound to a returned
	 * field.
	 */
	private void addArgumentColumns(ArrayList<InputValueDef> args, ArrayList<Column> resultColumns, PossiblePaths possiblePath,
			FilterBuilder oneOfGroups, ScopedNameFilter nameFilter, int argumentsDepth, String oneOfPrefix,
			String oneOfPath, String prefix, String relativePath, String fieldPath) {
		boolean topLevel = nameFilter.getDepth() == 0;

		for (InputValueDef arg : args) {
			String name = arg.getName();
			TypeRef typeRef = arg.getType();
			String newPrefix = joinPath(prefix, name, '_');
			// The relative path inside the input grows only when the filter depth is nonzero; at
			// depth zero it is passed on unchanged.
			String newRelativePath = topLevel ? relativePath : joinPath(relativePath, name, '/');
			if (typeRef.isInputObject()) {
				String fieldTypeName = typeRef.getUnwrappedName();
				// when cycle found - do not go deeper
				if (nameFilter.shouldInclude(fieldTypeName)) continue;
				// The name push, the required flag and the one-of level set here are each undone
				// after the recursion, in reverse order.
				nameFilter.push(fieldTypeName);
				// An input object counts as required only when it is non-null and has no default
				// value; leaves below use the same rule.
				boolean requiredComplex = typeRef.getKind() == TypeKind.NON_NULL && arg.getDefaultValue() == null;
				TypeDef argsType = catalogIndex.getInputObjectType(fieldTypeName);
				ArrayList<InputValueDef> args0 = argsType.getInputFields();
				possiblePath.setRequired(requiredComplex);
				oneOfGroups.push(argsType.isOneOf());
				if (oneOfPath == null) {
					// different branches should store other:filter (also other:argumentType & other:inputPath)
					addArgumentColumns(args0, resultColumns, possiblePath, oneOfGroups, nameFilter, argumentsDepth, name, typeRef.toString(), newPrefix, newRelativePath, fieldPath);
				} else addArgumentColumns(args0, resultColumns, possiblePath, oneOfGroups, nameFilter, argumentsDepth, oneOfPrefix, oneOfPath, newPrefix, newRelativePath, fieldPath);
				oneOfGroups.pop();
				possiblePath.pop();
				nameFilter.pop();
			} else { // leaf
				// pagination arguments become columns only when bound to a field path
				if (fieldPath == null && PaginationInfo.isPaginationArgument(name)) continue;
				Column column = createArgumentColumn(argumentsDepth, oneOfPrefix, oneOfPath, arg, newPrefix, newRelativePath, fieldPath);
				resultColumns.add(column);
				boolean requiredComplex = typeRef.getKind() == TypeKind.NON_NULL && arg.getDefaultValue() == null;
				// Each leaf is recorded in the current one-of level and in the possible path, with
				// its required flag.
				oneOfGroups.add(column.name);
				possiblePath.addColumn(column.name, requiredComplex);
			}
		}
	}

	/**
	 * Builds one filter column for a leaf argument. Example: top-level ids: [ID!] gives data type
	 * string, filter ids:=,IN and argListOfType from mapToSqlType. A non-list count: Int gives
	 * filter count:= and the mapped type.
	 */
	private Column createArgumentColumn(int argumentsDepth, String oneOfPrefix, String oneOfPath, InputValueDef arg,
			String newPrefix, String newRelativePath, String fieldPath) {
		TypeRef typeRef = arg.getType();
		String name = arg.getName();
		String fieldTypeName = typeRef.getUnwrappedName();
		String type = mapToSqlType(fieldTypeName);
		Column column = new Column().setName(newPrefix).setDescription(arg.getDescription());

		// Pseudo columns belong to a returned field and carry its path. Plain argument columns
		// instead carry their depth and are marked as mirrors.
		boolean isPseudo = fieldPath != null;
		if (isPseudo) {
			column.putAttribute("IsPseudoColumn", "true").putAttribute("other:argumentFieldPath", fieldPath);
		} else column.putAttribute("other:depth", MapUtil.intToString(argumentsDepth)).putAttribute("other:mirror", "true");

		String argNameForFilter;
		// Inside an input object the filter key is the outer argument, and the leaf's own name and
		// position go into internalName and inputPath. findMatchingColumn compares by
		// internalName.
		if (oneOfPrefix != null) {
			argNameForFilter = oneOfPrefix;
			column.putAttribute("other:argumentType", oneOfPath)
				.putAttribute("other:inputPath", newRelativePath)
				.putAttribute("other:internalName", name);
		} else {
			argNameForFilter = name;
			column.putAttribute("other:argumentType", typeRef.toString());

			if (!isPseudo) {
				column.putAttribute("other:relativePath", name);
			}
		}
		if (typeRef.isLeafType() && typeRef.isList()) {
			column.setDataType("string");
			column.putAttribute("other:filter", argNameForFilter + ":=,IN")
				.putAttribute("other:argListOfType", type);
		} else {
			column.setDataType(type);
			column.putAttribute("other:filter", argNameForFilter + ":=");
		}
		return column;
	}

	/**
	 * Turns mutation inputs into temporary tables. Each list of input objects becomes a table
	 * named parent_arg, whose fields are walked with depth + 1; a single input object is flattened
	 * into the current table. Leaf inputs become columns only with pushColumns and only inside a
	 * list table. depth counts table nesting, while startDepth is the filter depth used by
	 * joinPathIfDepth.
	 */
	private void addTemporaryTables(String mutationName, String prefix, String relativePath, ArrayList<InputValueDef> inputs, int depth, ScopedNameFilter nameFilter) throws MetadataException {
		int startDepth = nameFilter.getDepth();
		for (InputValueDef arg : inputs) {
			TypeRef typeRef = arg.getType();
			String name = arg.getName();
			String fieldTypeName = typeRef.getUnwrappedName();
			if (typeRef.isInputObject()) {
				// isObject is false when the filter reports the type, so a recursive input type is
				// not walked again, though a list of it still gets its table.
				boolean isObject = !nameFilter.shouldInclude(fieldTypeName);
				if (typeRef.isList()) {
					String tableName = joinPath(mutationName, name, '_');
					if (pushColumns) {
						// RowID is written for each list table. ParentID and a column on the
						// parent table that references this table are added only for nested
						// tables.
						writeColumn(context, baseCatalogName, baseSchemaName, tableName, true,
								new Column().setName("RowID")
								.setDescription("This is an identifier column which can be used as a parent ID when inserting to child temporary tables."));
							if (depth > 0) {
								writeColumn(context, baseCatalogName, baseSchemaName, tableName, true,
										new Column().setName("ParentID")
										.setDescription("This is an identifier column which can be used to reference the RowID column of the '" + mutationName + "' temporary table."));

								writeColumn(context, baseCatalogName, baseSchemaName, mutationName, false,
										new Column().setName(name).setDataType(mapToSqlType(typeRef.getNameForKind(TypeKind.SCALAR)))
										.putAttribute("other:inputPath", joinPathIfDepth(startDepth, relativePath, name, '/'))
										.putAttribute("other:referencesTemporaryTable", MapUtil.booleanToString(true))
										.setDescription(arg.getDescription() + " Please use the '" + tableName + "' temporary table to insert rows for this array type column."));
							}
					} else {
						writeTableMetadata(tableName, arg.getDescription(), "TEMPORARY_TABLE");
					}
					if (isObject) {
						nameFilter.push(fieldTypeName);
						addTemporaryTables(tableName, "", "", catalogIndex.getInputObjectType(fieldTypeName).getInputFields(), depth + 1, nameFilter);
						nameFilter.pop();
					}
				} else {
					if (isObject) {
						nameFilter.push(fieldTypeName);
						addTemporaryTables(mutationName, joinPathIfDepth(startDepth, prefix, name, '_'), joinPathIfDepth(startDepth, relativePath, name, '/'),
								catalogIndex.getInputObjectType(fieldTypeName).getInputFields(), depth, nameFilter);
						nameFilter.pop();
					}
				}
			} else if (pushColumns) {
				if (depth > 0 && fieldTypeName != null) {
					// add possible filters
					Column column = new Column().setName(joinPathIfDepth(startDepth, prefix, name, '_'))
							.putAttribute("other:inputPath", joinPathIfDepth(startDepth, relativePath, name, '/'))
							.setDescription(arg.getDescription());
					// Leaf lists are stored as string, with the element type kept in
					// mutationArgListOfType.
					if (typeRef.isList() && typeRef.isLeafType())
						column.setDataType("string").putAttribute("other:mutationArgListOfType", mapToSqlType(fieldTypeName));
					else
						column.setDataType(mapToSqlType(fieldTypeName));

					writeColumn(context, baseCatalogName, baseSchemaName, mutationName, false, column);
				}
			}
		}
	}

	/**
	 * Returns one default page size of 50 for each level from 0 to parentDepth, comma-separated.
	 * parentDepth 2 gives 50,50,50, and a negative value gives an empty string.
	 */
	private String repeatPageSizes(int parentDepth) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i <= parentDepth; ++i) {
			if (i != 0) result.append(",");
			result.append("50");
		}
		return result.toString();
	}


	/**
	 * Partitions the type's fields into alias groups in declaration order, using each field name
	 * once. Each unseen field starts a group, and each field not yet grouped is offered to
	 * tryMergeAlias, which may change the head. Groups headed by non-union, non-interface fields
	 * are inserted at position i, so they keep their order and precede union and interface groups.
	 */
	private ArrayList<ArrayList<FieldDef>> groupFieldsByAlias(TypeDef type) {
		ArrayList<ArrayList<FieldDef>> fieldGroups = new ArrayList<ArrayList<FieldDef>>();
		int i = 0;
		HashSet<String> fieldNamesDictionary = new HashSet<String>();
		ArrayList<FieldDef> fields = type.getFields();

		// search unmatched
		for (FieldDef currentProcessed : fields) {
			String name = currentProcessed.getName();
			if (!fieldNamesDictionary.contains(name)) {
				ArrayList<FieldDef> group = new ArrayList<FieldDef>();
				group.add(currentProcessed);
				fieldNamesDictionary.add(name);
				for (FieldDef currentMatching : fields) {
					String currentName = currentMatching.getName();
					if (!fieldNamesDictionary.contains(currentName) && tryMergeAlias(group, currentMatching))
						fieldNamesDictionary.add(currentName);
				}
				if (!group.get(0).getType().isUnion() && !group.get(0).getType().isInterface()) {
					fieldGroups.add(i, group);
					++i;
				} else {
					fieldGroups.add(group);
				}
			}
		}
		return fieldGroups;
	}


	/**
	 * Builds pagination data for one alias, or returns null when no argument sets an offset or
	 * cursor, since a page-size argument alone leaves the kind UNKNOWN. Cursor or count fields of
	 * type are added only when the field has an edge path or type has a connection type. The field
	 * names of the first pageInfo field whose type resolves are also recorded.
	 */
	private PaginationInfo createPagination(int parentDepth, FieldDef fieldDef, TypeDef type, boolean hasEdgePath) {
		PaginationInfo paginationInfo = new PaginationInfo(fieldDef.getName());
		// Each alias gets its own filter for walking nested input arguments.
		ScopedNameFilter argumentsNameFilter = new ScopedNameFilter(expandArgumentsDepth + 1, typeRecursion);
		for (InputValueDef arg : fieldDef.getArgs()) {
			TypeRef typeRef = arg.getType();
			addPaginationArg(paginationInfo, typeRef.toString(), arg.getName(), arg, argumentsNameFilter);
		}
		if (paginationInfo.getPaginationType() == PageKind.UNKNOWN) return null;

		paginationInfo.putArgument("depth", MapUtil.intToString(parentDepth));
		paginationInfo.putArgument("isConnection", MapUtil.booleanToString(hasEdgePath));

		boolean includePageInfo = false;
		if (hasEdgePath)
			includePageInfo = true;
		else {
			TypeDef connection = catalogIndex.getConnectionType(type.getName());
			includePageInfo = connection != null;
		}
		for (FieldDef field : type.getFields()) {
			String fieldName = field.getName();
			if (includePageInfo && PaginationInfo.isCursorOrCountArgument(fieldName))
				paginationInfo.addField(fieldName, field.getType().toString());
			if (!MapUtil.equalsLoosely(fieldName, "pageInfo")) continue;
			TypeDef pageInfoType = catalogIndex.getObjectType(field.getType().getNameForKind(TypeKind.OBJECT));
			if (pageInfoType == null) continue;
			for (FieldDef pageInfoField : pageInfoType.getFields()) {
				paginationInfo.addPageInfo(pageInfoField.getName());
			}
			break;
		}
		return paginationInfo;
	}

	/**
	 * Searches one argument, and nested input fields outside oneOf types, for page-size, offset
	 * and cursor arguments. It records their slash-separated path and the top-level argument's
	 * type text, and later matches overwrite earlier ones. Example: input page with field after:
	 * String records cursorPath page/after, while after: Int records an offset instead.
	 */
	private void addPaginationArg(PaginationInfo paginationInfo, String argumentType, String path, InputValueDef argsDef, ScopedNameFilter argumentsNameFilter) {
		String fieldTypeName = argsDef.getType().getNameForKind(TypeKind.INPUT_OBJECT);
		if (!MapUtil.isNullOrEmpty(fieldTypeName)) {
			String typeName = argsDef.getType().getUnwrappedName();
			if (argumentsNameFilter.shouldInclude(typeName)) return;
			TypeDef complex = catalogIndex.getInputObjectType(fieldTypeName);
			// oneOf inputs are not searched for pagination arguments
			if (complex.isOneOf()) return;
			argumentsNameFilter.push(typeName);
			for (InputValueDef param : complex.getInputFields()) {
				addPaginationArg(paginationInfo, argumentType, joinPath(path, param.getName(), '/'), param, argumentsNameFilter);
			}
			argumentsNameFilter.pop();
		} else {
			String name = argsDef.getName();
			String scalarName = argsDef.getType().getNameForKind(TypeKind.SCALAR);
			// A page-size name ends the search for this argument before the cursor and offset
			// checks.
			if (MapUtil.matchesAny(PaginationInfo.limitNames, name, true)) {
				paginationInfo.putArgument("pageSizeArgumentPath", path);
				paginationInfo.putArgument("pageSizeArgumentType", argumentType);
				return;
			}
			boolean setCursor = false;
			boolean setOffset = false;
			if (MapUtil.matchesAny(PaginationInfo.cursorNames, name, true)) {
				// check scalar name
				if (!MapUtil.isNullOrEmpty(scalarName)) {
					if (MapUtil.equalsIgnoreCase(scalarName, "Int")) setOffset = true;
					else setCursor = true;
				}
			} else if (MapUtil.matchesAny(PaginationInfo.offsetNames, name, true)) {
				setOffset = true;
			}
			if (setOffset) {
				paginationInfo.putArgument("offsetArgumentPath", path);
				paginationInfo.putArgument("offsetArgumentType", argumentType);
				// The offset default falls back to 0 when the schema gives none.
				paginationInfo.putArgument("offsetArgumentDefaultValue", MapUtil.valueOrDefault(argsDef.getDefaultValue(), "0"));
				paginationInfo.setPaginationType(PageKind.OFFSET);
			} else if (setCursor) {
				paginationInfo.putArgument("cursorPath", path);
				paginationInfo.putArgument("cursorType", argumentType);
				paginationInfo.setPaginationType(PageKind.CURSOR);
			}
		}
	}


	/**
	 * Collects the columns of a type, descending into nested objects and
	 * fragments. Returns the identifier column of the root level, if any.
	 */
	private Column addFieldColumns(FieldCollector resultColumns, TypeDef type, boolean isFragment, String columnPrefix,
			String equivalentPath, ScopedNameFilter nameFilter, boolean emitViews) {
		// Depth 0 means the root of the table's type; only there is an identifier chosen and
		// flagged.
		int parentDepth = nameFilter.getDepth();
		Column identifierColumn = null;
		// A fragment adds its type name to column names and an inline fragment step to paths, for
		// example owner_User and owner/... on User.
		if (isFragment) {
			String typeName = type.getName();
			columnPrefix = joinPath(columnPrefix, typeName, '_');

			// for interface
			equivalentPath += "/... on " + typeName;
		}
		ArrayList<FieldDef> fields = type.getFields();

		String primaryIdentifierFieldName = parentDepth != 0 ? "" : pickIdentifierField(fields);
		for (FieldDef field : fields) {
			TypeRef typeRef = field.getType();
			String fieldTypeName = typeRef.getUnwrappedName();
			String fieldName = field.getName();
			String newColumnName = joinPath(columnPrefix, fieldName, '_');
			String newEquivalentPath = joinPath(equivalentPath, fieldName, '/');

			ArrayList<InputValueDef> args = field.getArgs();
			boolean hasOptionals = false;
			if (args.size() > 0) {
				// skip fields whose arguments cannot be supplied in the current mode
				if (fieldExposure == ProcedureArgumentMode.ARGUMENTLESS || (fieldExposure != ProcedureArgumentMode.ALL && hasRequiredArg(field)))
					continue;
				// Optional-argument modes mark the field, so its arguments are added as pseudo
				// columns below once the field is known to have produced columns.
				if (fieldExposure == ProcedureArgumentMode.OPTIONAL_ARGUMENTS_INCLUDED
						|| fieldExposure == ProcedureArgumentMode.ALL)
					hasOptionals = true;
			}

			boolean isLeaf = typeRef.isLeafType();

			int originalCollectedCount = resultColumns.count();

			if (isLeaf) {
				Column newColumn = new Column().setName(newColumnName).setDescription(field.getDescription())
						.putAttribute("other:relativePath", newEquivalentPath);
				// add only for root leafs
				if (parentDepth == 0 && MapUtil.equalsIgnoreCase(fieldName, primaryIdentifierFieldName)) {
					newColumn.setIdentifier(true);
					identifierColumn = newColumn;
				}

				// Leaf lists become string columns, with the element type kept in argListOfType.
				if (typeRef.isList())
					newColumn.setDataType("string").putAttribute("other:argListOfType", mapToSqlType(fieldTypeName));
				else
					newColumn.setDataType(mapToSqlType(fieldTypeName));
				resultColumns.addColumn(newColumn);
			} else {
				// cycle found
				if (nameFilter.shouldInclude(fieldTypeName)) continue;
				if (typeRef.isList()) { // array
					// as JSON array
					if (emitViews) {
						ArrayList<TypeRef> groupedFields = collectExpandableFields(typeRef);
						boolean isEnterableObject;
						if (groupedFields != null) {
							isEnterableObject = !typeRef.isObject();
							for (TypeRef selection : groupedFields) {
								String newFragmentName = selection.getUnwrappedName();
								// enterPath may refuse a member the filter already matches; when
								// it succeeds, the pop below must follow.
								if (!enterPath(nameFilter, fieldTypeName, isEnterableObject, newFragmentName)) continue;

								String newFragmentColumnName = isEnterableObject
										? joinPath(newColumnName, newFragmentName, '_')
										: newColumnName;
								Column newColumn = new Column().setName(newFragmentColumnName)
										.setDescription(field.getDescription()).putAttribute("other:relativePath", newEquivalentPath);
								FragmentBuilder fragment = new FragmentBuilder();

								appendFragments(catalogIndex.getObjectType(newFragmentName), "/" + newFragmentName,
										fragment, nameFilter);

								// CRLF line breaks in the fragment text are stored as the escaped
								// characters \r\n.
								newColumn.putAttribute("other:fragment", "fragment " + newFragmentColumnName + " on " + MapUtil.replaceLiteral(fragment.toString(), "\r\n", "\\r\\n"));

								resultColumns.addColumn(newColumn);
								nameFilter.pop();
							}
						}
					}
				} else { // object
					// as set of attributes from tree selection
					ArrayList<TypeRef> groupedFields = collectExpandableFields(typeRef);
					if (groupedFields == null) continue;
					boolean isEnterableObject = !typeRef.isObject();
					for (TypeRef selection : groupedFields) {
						String newFragmentTypeName = selection.getUnwrappedName();
						if (!enterPath(nameFilter, fieldTypeName, isEnterableObject, newFragmentTypeName)) continue;
						TypeDef newFragmentType = catalogIndex.getObjectType(newFragmentTypeName);
						// Nested object fields are flattened into this table with the field name
						// as column prefix; for unions and interfaces each member also adds its
						// type name.
						addFieldColumns(resultColumns, newFragmentType, isEnterableObject, newColumnName, newEquivalentPath, nameFilter, emitViews);
						nameFilter.pop();
					}
				}
			}
			if (hasOptionals && resultColumns.count() > originalCollectedCount) {
				// argument columns are inserted before the columns this field added
				ArrayList<Column> newColumns = new ArrayList<>();
				PossiblePaths newPossiblePaths = PossiblePaths.create();
				FilterBuilder oneOfGroups = FilterBuilder.create();

				// Argument columns are named field_arg_name, for example avatar_arg_size, and get
				// the field's path, which makes them pseudo columns.
				addArgumentColumns(args, newColumns, newPossiblePaths, oneOfGroups,
						new ScopedNameFilter(expandArgumentsDepth + 1, typeRecursion), 0, null, null,
						joinPath(newColumnName, "arg", '_'), "", newEquivalentPath);

				resultColumns.insertColumnsFrom(originalCollectedCount, newColumns, newPossiblePaths, oneOfGroups);
			}
		}
		return identifierColumn;
	}

	/**
	 * Adds slash paths of the type's leaf fields to the fragment. It recurses through non-list
	 * object, interface and union fields, adding "... on Type" steps for interface and union
	 * members. Fields with arguments and nested lists are left out. Example: User with name and
	 * address { city } gives /User/name and /User/address/city.
	 */
	private void appendFragments(TypeDef type, String newFragmentName, FragmentBuilder fragmentBuilder,
			ScopedNameFilter nameFilter) {
		for (FieldDef field : type.getFields()) {
			ArrayList<InputValueDef> args = field.getArgs();
			if (args.size() > 0) continue; // args not processed here (ignored)

			TypeRef typeRef = field.getType();
			if (typeRef.isLeafType()) { // scalar
				fragmentBuilder.addField(newFragmentName + "/" + field.getName());
			}
			else if (!typeRef.isList()) {
				String fieldTypeName = typeRef.getUnwrappedName();
				if (nameFilter.shouldInclude(fieldTypeName)) continue; // cycle found

				ArrayList<TypeRef> groupedFragments = collectExpandableFields(typeRef);
				if (groupedFragments == null) continue;
				boolean isEnterableObject = !typeRef.isObject();
				for (TypeRef fragment : groupedFragments) {
					String fragmentName = fragment.getUnwrappedName();
					if (!enterPath(nameFilter, fieldTypeName, isEnterableObject, fragmentName)) continue;

					TypeDef fragmentType = catalogIndex.getObjectType(fragmentName);

					appendFragments(fragmentType,
							newFragmentName + "/" + field.getName() + (isEnterableObject ? "/... on " + fragmentType.getName() : ""), fragmentBuilder, nameFilter);
					nameFilter.pop();
				}
			}
		}
	}

	private static boolean enterPath(ScopedNameFilter nameFilter, String fieldTypeName, boolean isEnterableObject,
			String newFragmentTypeName) {
		// Returns true when the caller must later pop the filter. Interface and union members are
		// refused when the filter matches the member name, and are otherwise pushed as a pair with
		// the field's type name. Plain objects are always pushed.
		if (isEnterableObject) { // complex
			if (nameFilter.matches(newFragmentTypeName)) return false;
			nameFilter.pushPair(newFragmentTypeName, fieldTypeName);
		} else {
			nameFilter.push(newFragmentTypeName);
		}
		return true;
	}


	private boolean sameType(TypeRef typeRef, TypeRef typeRef2) {
		// Compares type references level by level: kind and case-insensitive name must agree at
		// every wrapper, and both chains must be equally long, so [User] and [User!] differ.
		boolean result = typeRef.getKind() == typeRef2.getKind() && MapUtil.equalsIgnoreCase(typeRef.getName(), typeRef2.getName());
		if (typeRef.getOfType() != null && typeRef2.getOfType() == null) return false;
		if (typeRef.getOfType() == null && typeRef2.getOfType() != null) return false;
		if (typeRef.getOfType() != null && typeRef2.getOfType() != null) {
			result &= sameType(typeRef.getOfType(), typeRef2.getOfType());
		}
		return result;
	}


	/**
	 * Finds the single argument column a returned column can reuse. Names match
	 * case-insensitively, by internalName for leaves inside input objects, or when the argument
	 * name is the plural of the column name, as with ids for id. The types must then pass
	 * argsCompatible. Returns null on no match or on two matches.
	 */
	private static ColumnModel.Column findMatchingColumn(ColumnModel.Column column, ArrayList<ColumnModel.Column> columns) {
		ColumnModel.Column matchingColumn = null;
		for (ColumnModel.Column matchingColumn0 : columns) {
			String argName = matchingColumn0.attributes.get("other:internalName");
			argName = MapUtil.valueOrDefault(argName, matchingColumn0.name);
			boolean isEquals = MapUtil.equalsIgnoreCase(argName, column.name);
			if (!isEquals) isEquals = namesMatchPlural(argName, column.name, true);
			if (isEquals) {
				boolean isValueEquals = argsCompatible(column.dataType, matchingColumn0.dataType,
						matchingColumn0.attributes.get("other:argumentType"),
						column.attributes.get("other:argListOfType"),
						matchingColumn0.attributes.get("other:argListOfType"));

				if (isValueEquals) {
					if (matchingColumn != null) return null; // ambiguity
					matchingColumn = matchingColumn0;
				}
			}
		}
		return matchingColumn;
	}

	/**
	 * mergingFromType is the returned column's type; mergingToType and equivalentListType are the
	 * argument's type and list element type; argIdName is the argument's GraphQL type text. A UUID
	 * column accepts an ID or ID! argument. Otherwise a non-list column matches a non-list
	 * argument of equal type, or a list argument whose element type equals its own, and a returned
	 * list column never matches.
	 */
	private static boolean argsCompatible(String mergingFromType, String mergingToType, String argIdName, String oldListType, String equivalentListType) {
		if (MapUtil.equalsIgnoreCase(mergingFromType, "UUID")
				&& (MapUtil.equalsIgnoreCase(argIdName, "ID")
				|| (MapUtil.equalsIgnoreCase(argIdName, "ID!")))) return true;
		if (MapUtil.isNullOrEmpty(oldListType)) {
			if (MapUtil.isNullOrEmpty(equivalentListType) && MapUtil.equalsIgnoreCase(mergingFromType, mergingToType))
				return true;
			return MapUtil.equalsIgnoreCase(mergingFromType, equivalentListType);
		}
		return false;
	}

	private static void copyOtherKeys(ColumnModel.Column source, ColumnModel.Column target, String[] keys) {
		// Copies only the keys present on source, overwriting the target's values; absent keys
		// leave the target unchanged.
		for (String key : keys) {
			if (source.attributes.containsKey(key))
				target.putAttribute(key, source.attributes.get(key));
		}

	}


	private static void writeColumn(SessionContext context, String catalogName, String schemaName, String tableName, boolean standardTable, Column column) throws MetadataException {
		// Stamps catalog, schema, table name, visibility and IsStandardColumn onto the column
		// before building and writing it.
		ColumnMetadataWriter.writeColumnMetadata(column
				.setCatalogName(catalogName)
				.setSchemaName(schemaName)
				.setTableName(tableName)
				.setVisible(true)
				.putAttribute("IsStandardColumn", MapUtil.booleanToString(standardTable))
				.build(),
				context);
	}


	private static boolean isComposite(TypeRef typeRef) {
		// Null-safe; true for object, interface or union references.
		return typeRef != null
				&& (typeRef.isObject()
				|| typeRef.isInterface()
				|| typeRef.isUnion());
	}

	private static boolean hasRequiredArg(FieldDef fieldDef) {
		// An argument is required when it is non-null and has no default value.
		for (InputValueDef arg : fieldDef.getArgs()) {
			if (arg.getType().getKind() == TypeKind.NON_NULL && arg.getDefaultValue() == null) {
				return true;
			}
		}
		return false;
	}

	private static boolean matchesBracketed(String bracketed, String name) {
		// Checks that bracketed starts with [name] or [name!], comparing characters
		// case-sensitively; anything after the closing bracket is ignored. Example: [User!]! with
		// User matches the name, skips the ! and finds ], so it returns true.
		if (bracketed.charAt(0) != '[') {
			return false;
		}
		int nameLen = name.length();
		if (bracketed.length() < nameLen + 2)
			return false;
		for (int i = 0; i < nameLen; ++i) {
			if (bracketed.charAt(i + 1) != name.charAt(i))
				return false;
		}
		int nameEnd = 1 + nameLen;
		if (bracketed.charAt(nameEnd) == '!')
			nameEnd += 1;
		return bracketed.charAt(nameEnd) == ']';
	}

	private static boolean sameNameStem(String name1, String name2) {
		// Two names share a stem when, after each is cut at a By that follows their common prefix,
		// they are loosely equal or one is the plural of the other.
		int len1 = name1.length();
		int len2 = name2.length();
		int index = 0;
		while (index < Math.min(len1, len2) && name1.charAt(index) == name2.charAt(index))
			++index;
		String suffix1 = trimAtBy(name1, index);
		String suffix2 = trimAtBy(name2, index);

		return MapUtil.equalsLoosely(suffix1, suffix2)
				|| namesMatchPlural(suffix1, suffix2, false)
				|| namesMatchPlural(suffix2, suffix1, false);
	}

	private static String trimAtBy(String name, int index) {
		// Skips underscores at index and, if B then Y follows in either case, returns the name up
		// to index; otherwise it returns the whole name. Example: user_by_id at 4 gives user.
		int start = index;
		while (index < name.length() && name.charAt(index) == '_')
			++index;
		if (index + 1 < name.length()
				&& MapUtil.toUpperChar(name.charAt(index)) == 'B'
				&& MapUtil.toUpperChar(name.charAt(index + 1)) == 'Y')
			return name.substring(0, start);
		return name;
	}

	/**
	 * Checks whether name is the plural form of the second word.
	 */
	private static boolean namesMatchPlural(String name, String word, boolean ignoreCase) {
		int nameLen = name.length();
		int wordLen = word.length();
		if (nameLen < wordLen) return false;
		// All but the last two characters of word must match the start of name first, since
		// pluralOf may rewrite those two, as in category to categories.
		for (int index = 0; index < Math.max(0, wordLen - 2); ++index)
			if (MapUtil.toUpperChar(name.charAt(index)) != MapUtil.toUpperChar(word.charAt(index))) return false;
		return ignoreCase
				? MapUtil.equalsIgnoreCase(name, pluralOf(word))
				: MapUtil.equalsLoosely(name, pluralOf(word));
	}

	/**
	 * Returns the English plural form of the given word.
	 */
	private static String pluralOf(String word) {
		int length = word.length();
		if (length < 2) return word;
		char s2 = word.charAt(length - 2);
		char s1 = word.charAt(length - 1);
		// Only lower-case endings are recognised: box gives boxes and match gives matches, while
		// an upper-case ending falls through to plain s.
		if (s1 == 's' || s1 == 'x' || s1 == 'z' || ((s2 == 'c' || s2 == 's') && s1 == 'h'))
			return word + "es";
		// Consonant plus y: category gives categories, while day gives days.
		if (s1 == 'y' && "bcdfghjklmnpqrstvwxyzs".indexOf(s2) != -1)
			return word.substring(0, length - 1) + "ies";
		if (s1 == 'o' && "bcdfghjklmnpqrstvwxyzs".indexOf(s2) != -1)
			return word + "es";
		// leaf gives leaves, and the next rule turns knife into knives.
		if (s1 == 'f')
			return word.substring(0, length - 1) + "ves";
		if (s2 == 'f' && s1 == 'e')
			return word.substring(0, length - 2) + "ves";
		return word + "s";
	}

	private String joinPathIfDepth(int startDepth, String relativePath, String name, char separator) {
		// Returns an empty string at filter depth zero, dropping the name entirely; otherwise
		// behaves like joinPath.
		if (startDepth == 0) return "";
		return joinPath(relativePath, name, separator);
	}

	private String joinPath(String relativePath, String name, char separator) {
		// Joins with the separator unless relativePath is empty: "" and a give a, while a and b
		// with _ give a_b.
		return relativePath.length() == 0 ? name : relativePath + separator + name;
	}

	/**
	 * Checks whether nameToSearch, with underscores skipped and lower-cased,
	 * equals namePart.
	 */
	private static boolean matchesIgnoringUnderscores(String namePart, String nameToSearch) {
		// namePart - lower case
		if (nameToSearch == null) return false;
		int partLen1 = namePart.length();
		int partLen2 = nameToSearch.length();
		int index1 = 0;
		int index2 = 0;
		// Underscores in nameToSearch are skipped anywhere, before, between and after letters, and
		// its letters are lower-cased while namePart is compared as given. Example: _I_D_ matches
		// id, but idx does not.
		while (index1 < partLen1) {
			while (index2 < partLen2 && nameToSearch.charAt(index2) == '_')
				index2 += 1;
			if (index2 == partLen2) return false;
			if (namePart.charAt(index1++) != MapUtil.toLowerChar(nameToSearch.charAt(index2++)))
				return false;
		}
		while (index2 < partLen2)
			if (nameToSearch.charAt(index2++) != '_') return false;
		return true;
	}

}
