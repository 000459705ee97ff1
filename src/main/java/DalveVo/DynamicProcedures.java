package DalveVo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import DalveVo.IntrospectionParser.FieldDef;
import DalveVo.IntrospectionParser.InputValueDef;
import DalveVo.IntrospectionParser.TypeDef;
import DalveVo.IntrospectionParser.TypeKind;
import DalveVo.IntrospectionParser.TypeRef;

/**
 * The mutations of the schema as stored procedures (with ExposeDynamicProcedures and a mutation
 * type). graphqladoListStoredProcedures writes one row per mutation, or with PushParameters one
 * row per parameter; graphqladoExecuteSP sends one mutation with its arguments as variables and
 * writes its result fields as one row. A mutation's parameters are its leaf arguments, its
 * input-object arguments flattened (name_field, path name/field) and, for a list of input
 * objects, one parameter whose rows come from the temporary table mutation_argument#TEMP.
 */
class DynamicProcedures extends AbstractCatalogMetadata {
	/** The columns of sys_procedures. */
	static final String PROCEDURE_ATTRS = "<attr name=\"CatalogName\" /><attr name=\"SchemaName\" />"
			+ "<attr name=\"ProcedureName\" /><attr name=\"Description\" /><attr name=\"ProcedureType\" />";

	/** The columns of sys_procedureparameters. */
	static final String PARAMETER_ATTRS = "<attr name=\"CatalogName\" /><attr name=\"SchemaName\" />"
			+ "<attr name=\"ProcedureName\" /><attr name=\"ColumnName\" /><attr name=\"Direction\" xs:type=\"int\" />"
			+ "<attr name=\"DataType\" xs:type=\"int\" /><attr name=\"DataTypeName\" />"
			+ "<attr name=\"NumericPrecision\" xs:type=\"int\" /><attr name=\"IsNullable\" xs:type=\"boolean\" />"
			+ "<attr name=\"IsRequired\" xs:type=\"boolean\" /><attr name=\"Ordinal\" xs:type=\"int\" />"
			+ "<attr name=\"Description\" /><attr name=\"Default\" />";

	/**
	 * The order of the fields written for each parameter row, the same as PARAMETER_ATTRS.
	 */
	private static final String[] PARAMETER_FIELDS = { "CatalogName", "SchemaName", "ProcedureName", "ColumnName",
			"Direction", "DataType", "DataTypeName", "NumericPrecision", "IsNullable", "IsRequired", "Ordinal",
			"Description", "Default" };

	private final String op;
	private QuerySession querySession;

	DynamicProcedures(String op) {
		this.op = op;
	}

	@Override
	protected IntrospectionQuery createIntrospectionQuery() throws MetadataException {
		return RequestFactory.newRequest(connection);
	}

	@Override
	protected void initializeMetadata() throws MetadataException {
		// Execution does not check ExposeDynamicProcedures here; findMutation finds nothing when
		// it is off, so the procedure is reported missing.
		if (op.equals("graphqladoExecuteSP")) {
			execute();
		} else if (exposeDynamicProcedures) {
			list(context.getConnectionInfo().getValue("ProcedureName"), MapUtil.asBoolean(context.getProperty("PushParameters"), false));
		}
	}

	private void list(String procedureName, boolean pushParameters) throws MetadataException {
		ArrayList<ColumnInfo> parameters = new ArrayList<ColumnInfo>();
		for (FieldDef mutation : catalogIndex.getMutationType().getFields()) {
			// An empty ProcedureName lists every mutation; a given one matches ignoring case.
			if (!MapUtil.isEmpty(procedureName) && !procedureName.equalsIgnoreCase(mutation.getName())) {
				continue;
			}
			if (pushParameters) {
				ProcedureColumns described = describe(mutation);
				for (int i = 0; i < described.size(); i++) {
					parameters.add(described.getParameter(i));
				}
			} else {
				context.setField("CatalogName", baseCatalogName);
				context.setField("SchemaName", baseSchemaName);
				context.setField("ProcedureName", mutation.getName());
				context.setField("Description", mutation.getDescription());
				context.setField("ProcedureType", "MUTATION");
				context.writeRow();
			}
		}
		// Without PushParameters the list stays empty, so only procedure rows are written and this
		// loop writes none.
		ProcedureColumns rows = new ProcedureColumns(parameters.toArray(new ColumnInfo[0]));
		rows.setSortMode(2);
		rows.sort();
		for (int i = 0; i < rows.size(); i++) {
			for (String field : PARAMETER_FIELDS) {
				context.setField(field, rows.getValue(i, field));
			}
			context.writeRow();
		}
	}

	/** The mutation of that name, ignoring case; null when there is none. */
	private FieldDef findMutation(String name) {
		if (exposeDynamicProcedures) {
			for (FieldDef mutation : catalogIndex.getMutationType().getFields()) {
				if (mutation.getName().equalsIgnoreCase(name)) {
					return mutation;
				}
			}
		}
		return null;
	}

	/** The parameters of a mutation in argument order. */
	private ProcedureColumns describe(FieldDef mutation) throws MetadataException {
		ArrayList<ColumnInfo> parameters = new ArrayList<ColumnInfo>();
		// Top-level arguments start as required, so a NON_NULL argument is required; each mutation
		// gets a fresh filter.
		addInputs(mutation.getArgs(), mutation.getName(), "", "", true, new ScopedNameFilter(expandTemporaryTablesDepth, typeRecursion), parameters);
		for (int i = 0; i < parameters.size(); i++) {
			ColumnInfo parameter = parameters.get(i);
			parameter.setValue("CatalogName", baseCatalogName);
			parameter.setValue("SchemaName", baseSchemaName);
			parameter.setValue("ProcedureName", mutation.getName());
			// Ordinals count from 1 over the flattened parameters: arguments id and input { name,
			// tags } give id 1, input_name 2, input_tags 3.
			parameter.setValue("Ordinal", String.valueOf(i + 1));
		}
		return new ProcedureColumns(parameters.toArray(new ColumnInfo[0]));
	}

	/**
	 * The inputs of a procedure or temporary table as its columns, the way the generator writes
	 * temporary tables: a leaf is a column (a list of leaves a string column with
	 * other:argListOfType), an input object is flattened with "_" names and "/" paths, and a list
	 * of input objects is a column standing for the temporary table table_input.
	 */
	private void addInputs(ArrayList<InputValueDef> inputs, String table, String prefix, String path, boolean required,
			ScopedNameFilter nameFilter, ArrayList<ColumnInfo> columns) {
		for (InputValueDef input : inputs) {
			TypeRef typeRef = input.getType();
			String typeName = typeRef.getUnwrappedName();
			// An argument input with a field name becomes the column input_name with the path
			// input/name.
			String name = prefix.isEmpty() ? input.getName() : prefix + "_" + input.getName();
			String inputPath = path.isEmpty() ? input.getName() : path + "/" + input.getName();
			// Required only when every level is NON_NULL; a non-null field inside a nullable input
			// object is not required.
			boolean isRequired = required && typeRef.getKind() == TypeKind.NON_NULL;
			String dataType = mapToSqlType(typeName);
			String description = input.getDescription();
			// A single input object is flattened into its fields and gets no column of its own.
			// When the filter's shouldInclude returns true for the type, its fields are left out;
			// push and pop keep the filter balanced.
			if (typeRef.isInputObject() && !typeRef.isList()) {
				if (!nameFilter.shouldInclude(typeName)) {
					nameFilter.push(typeName);
					addInputs(catalogIndex.getInputObjectType(typeName).getInputFields(), table, name, inputPath, isRequired, nameFilter, columns);
					nameFilter.pop();
				}
				continue;
			}
			ColumnInfo column = new ColumnInfo(name, null);
			if (typeRef.isInputObject()) {
				// The name uses the table and the argument alone, not the flattened prefix:
				// addresses inside input data of createUser gives createUser_addresses, read from
				// createUser_addresses#TEMP.
				String tableName = table + "_" + input.getName();
				dataType = "string";
				description = (MapUtil.isEmpty(description) ? "" : description + " ") + "Please use the '" + tableName
						+ "' temporary table to insert rows for this array type column.";
				column.setValue("other:referencesTemporaryTable", "true");
				column.setValue("other:temporaryTable", tableName);
				column.setValue("other:inputType", typeName);
			} else if (typeRef.isList()) {
				// A list of leaves is passed as text; the element type is kept for convert.
				column.setValue("other:argListOfType", dataType);
				dataType = "string";
			}
			column.setType(DirectMetadataProvider.toSqlType(dataType));
			column.setValue("ColumnName", name);
			// Every parameter is an IN parameter.
			column.setValue("Direction", String.valueOf(java.sql.DatabaseMetaData.procedureColumnIn));
			column.setValue("DataType", String.valueOf(column.getType()));
			column.setValue("DataTypeName", dataType);
			column.setValue("IsRequired", MapUtil.booleanToString(isRequired));
			column.setValue("IsNullable", MapUtil.booleanToString(!isRequired));
			column.setValue("Description", description);
			column.setValue("Default", input.getDefaultValue());
			column.setValue("other:inputPath", inputPath);
			columns.add(column);
		}
	}

	/**
	 * Runs the mutation named by ProcedureName with the arguments (the session object "arguments",
	 * a list of ColumnInfo where a null name is positional; else the other input values). The
	 * lists of input objects come from the temporary tables of the session object "querySession",
	 * which are dropped afterwards.
	 */
	private void execute() throws MetadataException {
		String procedureName = MapUtil.asString(context.getAttribute("ProcedureName"));
		Object session = context.getAttribute("querySession");
		// Without a session object no temporary table can be read, so lists of input objects are
		// not sent.
		querySession = session instanceof QuerySession ? (QuerySession) session : null;
		FieldDef mutation = findMutation(procedureName);
		if (mutation == null) {
			throw ErrorFactory.create(ErrorCategory.CORE, "The procedure '{0}' does not exist.", procedureName);
		}
		try {
			send(mutation, variables(mutation, describe(mutation)));
		} finally {
			if (querySession != null) {
				// Runs even when the mutation fails: the temporary tables named with the
				// mutation's prefix are dropped.
				querySession.dropTemporaryTables(mutation.getName() + "_");
			}
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> variables(FieldDef mutation, ProcedureColumns parameters) throws MetadataException {
		Object given = context.getAttribute("arguments");
		List<ColumnInfo> arguments = new ArrayList<ColumnInfo>();
		// A given list is used as it is; otherwise every input value but ProcedureName is a named
		// argument.
		if (given instanceof List) {
			arguments = (List<ColumnInfo>) given;
		} else {
			for (String name : context.getConnectionInfo().getNames()) {
				if (!name.equalsIgnoreCase("ProcedureName")) {
					arguments.add(new ColumnInfo(name, context.getConnectionInfo().getValue(name)));
				}
			}
		}
		Map<String, Object> variables = new LinkedHashMap<String, Object>();
		ArrayList<ColumnInfo> tables = new ArrayList<ColumnInfo>();
		int position = 0;
		for (ColumnInfo argument : arguments) {
			// Only unnamed arguments advance the position; names go through ProcedureCall.strip
			// before the lookup.
			ColumnInfo parameter = argument.getName() == null ? parameters.getParameter(position++)
					: (ColumnInfo) parameters.findByName(ProcedureCall.strip(argument.getName()));
			if (parameter.getValue("other:temporaryTable") != null) {
				// the value may name the temporary table to read instead of the parameter's own
				ColumnInfo table = new ColumnInfo(parameter.getName(), null);
				// The #TEMP suffix is removed ignoring case because readRows appends it again;
				// orders#temp reads orders#TEMP.
				table.setValue("other:temporaryTable", MapUtil.ifEmpty(argument.getValueText(), parameter.getValue("other:temporaryTable")).replaceAll("(?i)#TEMP$", ""));
				table.setValue("other:inputType", parameter.getValue("other:inputType"));
				table.setValue("other:inputPath", parameter.getValue("other:inputPath"));
				tables.add(table);
			} else {
				// The path rebuilds nested objects: input_name is sent as {"input": {"name":
				// ...}}.
				put(variables, parameter.getValue("other:inputPath"), convert(argument.getValue(), parameter));
			}
		}
		for (int i = 0; i < parameters.size(); i++) {
			ColumnInfo parameter = parameters.getParameter(i);
			// A table parameter no argument gave is still read from its own table, unless a value
			// is already set at its path.
			if (parameter.getValue("other:temporaryTable") != null && !variables.containsKey(parameter.getValue("other:inputPath"))
					&& tables.stream().noneMatch(t -> t.getName().equals(parameter.getName()))) {
				tables.add(parameter);
			}
		}
		for (ColumnInfo table : tables) {
			ArrayList<Object> rows = readRows(table.getValue("other:temporaryTable"), table.getValue("other:inputType"), null,
					new ScopedNameFilter(expandTemporaryTablesDepth, typeRecursion));
			// With no rows the variable stays unset, so send does not declare or pass that
			// argument.
			if (rows != null) {
				put(variables, table.getValue("other:inputPath"), rows);
			}
		}
		return variables;
	}

	/**
	 * The rows of a temporary table as input objects; with a parent ID only the rows whose ParentID
	 * is that ID. A column standing for a nested temporary table takes the nested rows whose
	 * ParentID is the row's RowID. Null when the table has no rows.
	 */
	private ArrayList<Object> readRows(String tableName, String typeName, String parentId, ScopedNameFilter nameFilter) throws MetadataException {
		TempTable table = querySession == null ? null : querySession.getTemporaryTable(tableName + "#TEMP");
		// Returns before pushing, so pop below runs only after a push.
		if (table == null || nameFilter.shouldInclude(typeName)) {
			return null;
		}
		nameFilter.push(typeName);
		ArrayList<ColumnInfo> fields = new ArrayList<ColumnInfo>();
		// The nested tables get names from this table: createUser_addresses with field lines reads
		// createUser_addresses_lines.
		addInputs(catalogIndex.getInputObjectType(typeName).getInputFields(), tableName, "", "", false, nameFilter, fields);
		Binding[] columns = table.getColumns();
		ArrayList<Object> list = new ArrayList<Object>();
		for (Object[] row : table.getRows()) {
			// Parent IDs are compared as text.
			if (parentId != null && !parentId.equals(MapUtil.asString(valueOf(columns, row, "ParentID")))) {
				continue;
			}
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			for (ColumnInfo field : fields) {
				String path = field.getValue("other:inputPath");
				if (field.getValue("other:temporaryTable") != null) {
					Object rowId = valueOf(columns, row, "RowID");
					// Nested rows are the ones whose ParentID is this row's RowID; an empty nested
					// list is left out of the object.
					ArrayList<Object> nested = rowId == null ? null
							: readRows(field.getValue("other:temporaryTable"), field.getValue("other:inputType"), rowId.toString(), nameFilter);
					if (nested != null && !nested.isEmpty()) {
						put(item, path, nested);
					}
				} else {
					Object value = valueOf(columns, row, field.getName());
					// A null cell is left out of the object, not sent as null; a missing column
					// counts as null.
					if (value != null) {
						put(item, path, convert(value, field));
					}
				}
			}
			list.add(item);
		}
		nameFilter.pop();
		return list;
	}

	private static Object valueOf(Binding[] columns, Object[] row, String name) {
		for (int i = 0; i < columns.length; i++) {
			// The first column matching the name, ignoring case.
			if (columns[i].getColumnName().equalsIgnoreCase(name)) {
				return row[i];
			}
		}
		return null;
	}

	/** Sets the value at a slash path, making the objects on the way. */
	private static void put(Map<String, Object> target, String path, Object value) {
		// Example: input/address/city makes the maps input and address as needed and sets city.
		String[] names = path.split("/");
		VariablesWriter.parentOf(target, names).put(names[names.length - 1], value);
	}

	/** A value as the JSON value its parameter's type asks for; a list of leaves is comma-separated text. */
	private static Object convert(Object value, ColumnInfo parameter) {
		String listType = parameter.getValue("other:argListOfType");
		if (value == null) {
			// Null is passed on as JSON null.
			return null;
		}
		if (listType != null) {
			ArrayList<Object> items = new ArrayList<Object>();
			// Each item is converted by the list's element type.
			for (String item : MapUtil.split(value.toString(), true, ",", true)) {
				items.add(convert(item, DirectMetadataProvider.toSqlType(listType)));
			}
			return items;
		}
		return convert(value, parameter.getType());
	}

	private static Object convert(Object value, int sqlType) {
		return VariablesWriter.toValue(value.toString(), VariableFlags.forType(sqlType));
	}

	/** Posts the mutation and writes its result as one row; the result columns go to the session object "resultColumns". */
	private void send(FieldDef mutation, Map<String, Object> variables) throws MetadataException {
		StringBuilder declarations = new StringBuilder();
		StringBuilder arguments = new StringBuilder();
		for (InputValueDef arg : mutation.getArgs()) {
			// Only arguments with a top-level variable are declared and passed; the others are
			// left out of the query.
			if (variables.containsKey(arg.getName())) {
				declarations.append(declarations.length() > 0 ? ", " : "").append('$').append(arg.getName()).append(": ").append(arg.getType());
				arguments.append(arguments.length() > 0 ? ", " : "").append(arg.getName()).append(": $").append(arg.getName());
			}
		}
		ArrayList<Binding> columns = new ArrayList<Binding>();
		Map<String, Binding> paths = new LinkedHashMap<String, Binding>();
		ScopedNameFilter nameFilter = new ScopedNameFilter(expandColumnsDepth, typeRecursion);
		nameFilter.setPrefix(mutation.getType().getUnwrappedName());
		// A leaf result has no selection set; its one column, named after the mutation, has the
		// empty path that stands for the root value.
		String selection = mutation.getType().isLeafType() ? "" : select(mutation.getType(), "", "", nameFilter, mutation.getName(), columns, paths);
		if (mutation.getType().isLeafType()) {
			addResultColumn(mutation.getName(), mutation.getName(), mutation.getType(), "", columns, paths);
		}
		// The result looks like mutation($id: ID!) { createUser(id: $id) { id name } }.
		String query = "mutation" + (declarations.length() > 0 ? "(" + declarations + ")" : "") + " { " + mutation.getName()
				+ (arguments.length() > 0 ? "(" + arguments + ")" : "") + selection + " }";

		ErrorCollector errors = RequestFactory.defaultErrorHandler();
		String root = "/json/data/" + mutation.getName();
		ConnectionInfo row = new ConnectionInfo();
		boolean[] returned = new boolean[1];
		JsonEventHandler result = new JsonEventHandler() {
			@Override
			public void startElement(String path) {
				// A row is written only if the result element starts or a selected value arrives.
				returned[0] |= path.equals(root);
			}

			@Override
			public void value(String path, String value) {
				// The root itself maps to the empty path. addValue keeps each list item as one
				// more value under the column name.
				Binding column = paths.get(path.equals(root) ? "" : path.startsWith(root + "/") ? path.substring(root.length() + 1) : null);
				if (column != null && value != null) {
					returned[0] = true;
					row.addValue(column.getColumnName(), value);
				}
			}
		};
		JsonResponseReader reader = new JsonResponseReader(RequestFactory.newRequestWithOptions(connection, context),
				QueryUtil.createResponseHandler(context, errors, result));
		reader.read("{\"query\":" + VariablesWriter.toJson(query) + ",\"variables\":" + VariablesWriter.toJson(variables) + "}");
		reader.finish();
		// Errors are checked after the whole response is read and are thrown even when data
		// arrived.
		MetadataException error = errors.getError();
		if (error != null) {
			throw error;
		}
		// Set before the row is decided, so the caller gets the columns even when no row is
		// written.
		context.setObject("resultColumns", columns.toArray(new Binding[0]));
		if (returned[0]) {
			for (Binding column : columns) {
				// Columns that received no value stay unset in the row.
				if (row.getCount(column.getColumnName()) > 0) {
					String listType = column.getAttribute("other:argListOfType");
					context.setField(column.getColumnName(), listType == null ? row.getValue(column.getColumnName())
							: VariablesWriter.toJsonList(row, column.getColumnName(), listType));
				}
			}
			context.writeRow();
		}
	}

	/**
	 * The selection of the leaf fields of an object type, nested objects flattened as the
	 * generator flattens columns (address_geo_lat) down to ExpandColumnsDepth; fields with
	 * required arguments and lists of objects are left out.
	 */
	private String select(TypeRef type, String prefix, String path, ScopedNameFilter nameFilter, String table,
			ArrayList<Binding> columns, Map<String, Binding> paths) {
		TypeDef typeDef = catalogIndex.getObjectType(type.getUnwrappedName());
		if (typeDef == null) {
			return "";
		}
		StringBuilder selection = new StringBuilder();
		for (FieldDef field : typeDef.getFields()) {
			// A field with a non-null argument that has no default cannot be selected without
			// arguments.
			if (field.getArgs().stream().anyMatch(a -> a.getType().getKind() == TypeKind.NON_NULL && a.getDefaultValue() == null)) {
				continue;
			}
			TypeRef fieldType = field.getType();
			String name = prefix.isEmpty() ? field.getName() : prefix + "_" + field.getName();
			String fieldPath = path.isEmpty() ? field.getName() : path + "/" + field.getName();
			if (fieldType.isLeafType()) {
				selection.append(' ').append(field.getName());
				addResultColumn(table, name, fieldType, fieldPath, columns, paths);
			} else if (fieldType.isObject() && !fieldType.isList() && !nameFilter.shouldInclude(fieldType.getUnwrappedName())) {
				nameFilter.push(fieldType.getUnwrappedName());
				String nested = select(fieldType, name, fieldPath, nameFilter, table, columns, paths);
				nameFilter.pop();
				if (!nested.isEmpty()) {
					selection.append(' ').append(field.getName()).append(nested);
				}
			}
		}
		// Empty text lets the caller drop the field entirely.
		return selection.length() == 0 ? "" : " {" + selection + " }";
	}

	private void addResultColumn(String table, String name, TypeRef type, String path, ArrayList<Binding> columns, Map<String, Binding> paths) {
		String dataType = mapToSqlType(type.getUnwrappedName());
		Map<String, String> attributes = new LinkedHashMap<String, String>();
		// A list result is typed as text; its element type is kept in other:argListOfType.
		attributes.put("DataTypeName", type.isList() ? "string" : dataType);
		if (type.isList()) {
			attributes.put("other:argListOfType", dataType);
		}
		int sqlType = DirectMetadataProvider.toSqlType(attributes.get("DataTypeName"));
		// The ordinal is the column's position in the list; strings get size 2000.
		Binding column = new Binding(columns.size(), baseCatalogName, baseSchemaName, table, name, sqlType, Types.OTHER,
				sqlType == Types.VARCHAR ? 2000 : 0, 0, 0, false, false, false, true, true, false, false, null, null, attributes);
		columns.add(column);
		paths.put(path, column);
	}
}
