/*
 * Finds the FunctionDef for a name or a call by searching an optional delegate provider first,
 * then the static built-in table, then a per-resolver table of server-side functions, then local
 * and connection-defined functions. The SourceResolvesFunctions setting (resolveMode) decides
 * whether built-in or server-side definitions win and whether unknown names get a generic
 * server-side definition. resolveFunction goes through resolveCallTarget, which uses
 * shouldUseFullFunction to decide whether a call and its nested calls can go to the server as a
 * whole. initialize loads the delegate and two settings; until it runs, resolveMode is null.
 */
package DalveVo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

public final class FunctionResolver implements FunctionProvider {
   /**
    * Bound by withContext and null otherwise; resolveCallTarget treats a null statement as a query
    * with no source table.
    */
   private SqlStatement statement;
   private final ResolveContext executionContext;
   private FunctionProvider delegate;
   /**
    * Holds the SourceResolvesFunctions value, WithoutPrecedence by default, and is used whenever a
    * lookup passes a null source mode.
    */
   private String resolveMode;
   private Hashtable<String, FunctionDef> serverSideFunctions;
   /**
    * The local and connection maps may be shared by reference with a parent or child resolver, so
    * entries added through one are seen by the other once the map exists.
    */
   private Hashtable<String, FunctionDef> localFunctions;
   private boolean includeConnectionFunctions = true;
   private Hashtable<String, FunctionDef> connectionFunctions;
   private boolean separateParamsSupported;
   /**
    * These static tables are shared by every resolver, and the static block fills builtinFunctions
    * before any instance exists.
    */
   private static TreeMap<String, FunctionDef> builtinFunctions;
   private static List<FunctionDef> serverFunctionList;

   public FunctionResolver(ResolveContext context) {
      this(context, (FunctionResolver)null);
   }

   /**
    * Takes the parent's map references rather than copies; initialize is not called here.
    */
   public FunctionResolver(ResolveContext context, FunctionResolver parent) {
      this.executionContext = context;
      if (parent != null) {
         this.connectionFunctions = parent.connectionFunctions;
         this.localFunctions = parent.localFunctions;
      }

   }

   /**
    * The FunctionProvider service becomes a delegate that lookupFunction, resolveFunction and
    * isFunctionExpression consult before their own tables.
    */
   public void initialize() {
      this.delegate = (FunctionProvider)this.executionContext.getService(FunctionProvider.class);
      this.resolveMode = this.executionContext.getString(ConnectionSetting.SourceResolvesFunctions, "WithoutPrecedence");
      this.separateParamsSupported = this.executionContext.getBoolean(ConnectionSetting.SupportServerFuncWithSeparateParams, false);
   }

   /**
    * Replaces the whole table, so functions added earlier by registerGlobalFunction are dropped if
    * this runs again.
    */
   public static void registerBuiltinFunctions() {
      builtinFunctions = MapFactory.createTreeMap();
      builtinFunctions.put("CASE", new CaseFunction());
      builtinFunctions.put("CAST", new CastFunction());
      builtinFunctions.put("ISNULL", new IsNullFunction());
      builtinFunctions.put("SCOPE_IDENTITY", new ScopeIdentityFunction());
      builtinFunctions.put("SYSTEM_VARIABLE", new SystemVariableFunction());
   }

   /**
    * The new resolver reads the settings again but shares this resolver's local and connection
    * maps; its server-side cache starts empty and is rebuilt on first use.
    */
   public FunctionResolver withContext(SqlStatement statement) {
      FunctionResolver resolver = new FunctionResolver(this.executionContext);
      resolver.initialize();
      resolver.localFunctions = this.localFunctions;
      resolver.connectionFunctions = this.connectionFunctions;
      resolver.includeConnectionFunctions = this.includeConnectionFunctions;
      resolver.statement = statement;
      return resolver;
   }

   /**
    * Server-side functions go into the static list that getServerSideFunctions reads, so a
    * resolver that has already built its cache does not see functions added later. Other functions
    * replace any built-in with the same upper-cased name. A null function or an empty name is
    * ignored.
    */
   public static void registerGlobalFunction(FunctionDef function) {
      String name = function == null ? null : function.getName();
      if (!MapUtil.isEmpty(name)) {
         name = name.toUpperCase();
         if (function.isServerSide()) {
            if (serverFunctionList == null) {
               serverFunctionList = new ArrayList();
            }

            serverFunctionList.add(function);
         } else {
            builtinFunctions.put(name, function);
         }

      }
   }

   /**
    * Names are stored upper-cased, so ABS and abs share one slot and the later add wins.
    */
   public void addFunction(FunctionDef function) {
      String name = function == null ? null : function.getName();
      if (!MapUtil.isEmpty(name)) {
         name = name.toUpperCase();
         if (this.localFunctions == null) {
            this.localFunctions = new Hashtable();
         }

         this.localFunctions.put(name, function);
      }
   }

   public void setIncludeConnectionFunctions(boolean include) {
      this.includeConnectionFunctions = include;
   }

   /**
    * A delegate hit returns at once, and delegate exceptions are ignored. Otherwise mode 1
    * searches built-ins, mode 2 searches server functions, and mode 0 searches both in an order
    * set by the source mode. After that come the local map and then the connection map. In mode 1,
    * a server-side result from those maps becomes null.
    */
   @Override
   public FunctionDef lookupFunction(String name, int mode, String sourceMode) {
      if (sourceMode == null) {
         sourceMode = this.resolveMode;
      }

      FunctionDef result = null;
      if (this.delegate != null) {
         try {
            result = this.delegate.lookupFunction(name, mode, sourceMode);
            if (result != null) {
               return result;
            }
         } catch (Exception ignored) {
         }
      }

      Hashtable serverFunctions = this.getServerSideFunctions();
      String key = name.toUpperCase();
      if (mode == 1) {
         if (builtinFunctions.containsKey(key)) {
            return builtinFunctions.get(key);
         }
      } else if (mode == 2) {
         if (serverFunctions.containsKey(key)) {
            return (FunctionDef)serverFunctions.get(key);
         }

         // FullFunction gives any unknown name a generic server definition. UnregisteredFunction
         // does so only when no built-in has the name: MYFN gets one, but CAST falls through to
         // the local maps.
         if (MapUtil.equalsText("FullFunction", sourceMode)) {
            return createDefaultFunction(name);
         }

         if (MapUtil.equalsText("UnregisteredFunction", sourceMode) && !builtinFunctions.containsKey(key)) {
            return createDefaultFunction(name);
         }
      } else if (mode == 0) {
         // WithoutPrecedence tries built-ins first, Disable never looks at server functions, and
         // any other value tries server functions first.
         if (MapUtil.equalsText("WithoutPrecedence", sourceMode)) {
            if (builtinFunctions.containsKey(key)) {
               return builtinFunctions.get(key);
            }

            if (serverFunctions.containsKey(key)) {
               return (FunctionDef)serverFunctions.get(key);
            }
         } else if (MapUtil.equalsText("Disable", sourceMode)) {
            if (builtinFunctions.containsKey(key)) {
               return builtinFunctions.get(key);
            }
         } else {
            if (serverFunctions.containsKey(key)) {
               return (FunctionDef)serverFunctions.get(key);
            }

            if (builtinFunctions.containsKey(key)) {
               return builtinFunctions.get(key);
            }
         }
      }

      // Local functions take precedence over connection functions; connection functions are
      // skipped after setIncludeConnectionFunctions(false).
      if (this.localFunctions != null && this.localFunctions.containsKey(key)) {
         result = this.localFunctions.get(key);
      }

      if (result == null && this.includeConnectionFunctions && this.connectionFunctions != null && this.connectionFunctions.containsKey(key)) {
         result = this.connectionFunctions.get(key);
      }

      if (result != null) {
         if (mode == 1 && result.isServerSide()) {
            return null;
         }

         if (mode == 2 && !result.isServerSide()) {
            return result;
         }
      }

      return result;
   }

   /**
    * The delegate answers first. A standalone call gets no planner, so shouldUseFullFunction skips
    * the planner analysis for it.
    */
   @Override
   public FunctionDef resolveFunction(FunctionCall call, boolean standalone) throws Exception {
      if (this.delegate != null) {
         FunctionDef resolved = this.delegate.resolveFunction(call, standalone);
         if (resolved != null) {
            return resolved;
         }
      }

      Planner planner = null;
      if (!standalone) {
         planner = this.executionContext.getPlanner();
      }

      return resolveCallTarget(this, planner, this.statement, call, this.resolveMode);
   }

   /**
    * The duplicate check is a mode 0 lookup, so a name already known through the delegate, the
    * built-in or server tables, or the local or included connection maps is rejected with an SQL
    * error. New names go upper-cased into the connection map, which is created on first use.
    */
   public void defineFunction(FunctionDef function) throws Exception {
      String name = function == null ? null : function.getName();
      if (!MapUtil.isEmpty(name)) {
         String key = name.toUpperCase();
         FunctionDef existing = this.lookupFunction(name, 0, this.resolveMode);
         if (existing != null) {
            throw ErrorFactory.create(ErrorCategory.SQL, "The function '{0}' already exists.", new Object[]{name});
         } else {
            if (this.connectionFunctions == null) {
               this.connectionFunctions = new Hashtable();
            }

            this.connectionFunctions.put(key, function);
         }
      }
   }

   /**
    * Names from the ServerSideFunctions setting get definitions from createDefaultFunction,
    * keeping the first of any upper-cased duplicates. Entries from the static list are then put
    * under the same keys and replace those definitions. For example, a setting of sum yields the
    * SUM definition from createDefaultFunction unless a SUM is registered.
    */
   public Hashtable<String, FunctionDef> getServerSideFunctions() {
      if (this.serverSideFunctions == null) {
         this.serverSideFunctions = new Hashtable();
         String[] names = this.executionContext.getStringArray(ConnectionSetting.ServerSideFunctions, (String[])null);

         int index;
         for(index = 0; names != null && index < names.length; ++index) {
            String key = names[index].toUpperCase();
            if (!this.serverSideFunctions.containsKey(key)) {
               this.serverSideFunctions.put(key, createDefaultFunction(key));
            }
         }

         if (serverFunctionList != null) {
            for(index = 0; index < serverFunctionList.size(); ++index) {
               FunctionDef function = serverFunctionList.get(index);
               if (function != null) {
                  String name = function.getName();
                  if (!MapUtil.isEmpty(name)) {
                     this.serverSideFunctions.put(name.toUpperCase(), function);
                  }
               }
            }
         }
      }

      return this.serverSideFunctions;
   }

   public boolean supportsSeparateParams() {
      return this.separateParamsSupported;
   }

   /**
    * A call has no table when there is no statement or when its source table has no name. Disable
    * builds the definition by name. FullFunction looks for a server definition and falls back to a
    * generic one, but only if a table exists or SupportNoTableQuery is on. Every other case lets
    * shouldUseFullFunction choose a mode 2 or mode 1 lookup, so FullFunction with no table and the
    * setting off takes that path too.
    */
   public static FunctionDef resolveCallTarget(FunctionResolver resolver, Planner planner, SqlStatement statement, FunctionCall call, String mode) throws Exception {
      FunctionDef result = null;
      String name = call.getName();
      boolean noTableQuerySupported = resolver.executionContext.getBoolean(ConnectionSetting.SupportNoTableQuery, false);
      boolean noTable = statement == null || statement.getSourceTable() == null || SqlUtil.isEmptyName(statement.getSourceTable().getName());
      if (mode != null && mode.equalsIgnoreCase("Disable")) {
         result = createFunctionByName(resolver, name, noTable);
      } else if (mode != null && mode.equalsIgnoreCase("FullFunction") && (!noTable || noTableQuerySupported)) {
         try {
            result = resolver.lookupFunction(name, 2, (String)null);
         } catch (Exception ignored) {
         }

         if (result == null) {
            result = createDefaultFunction(name);
         }
      } else {
         boolean useServer = shouldUseFullFunction(resolver, planner, statement, call);
         if (useServer) {
            result = resolver.lookupFunction(name, 2, (String)null);
         } else {
            result = resolver.lookupFunction(name, 1, (String)null);
         }

         // UnregisteredFunction gives an unresolved call a generic definition only when a table
         // exists or SupportNoTableQuery is on.
         if (result == null && mode != null && mode.equalsIgnoreCase("UnregisteredFunction") && (!noTable || noTableQuerySupported)) {
            result = new GenericFunction(name.toUpperCase(), -99, 0, 1000);
         }
      }

      return result;
   }

   /**
    * A known non-server definition returns false at once, and a server-only one returns true.
    * Otherwise the result is false when the planner's analysis lists this call, when its columns
    * span tables, or when any nested function argument fails the same test recursively.
    */
   private static boolean shouldUseFullFunction(FunctionResolver resolver, Planner planner, SqlStatement statement, FunctionCall call) throws Exception {
      FunctionDef function = resolver.lookupFunction(call.getName(), 0, (String)null);
      if (function != null) {
         if (!function.isServerSide()) {
            return false;
         }

         if (function.isServerOnly()) {
            return true;
         }
      }

      if (planner != null && statement != null) {
         List items = planner.analyze(new AnalysisScope(resolver.executionContext, new ResultSetRequest(new ConnectionHandle2(statement), 1))).getItems();
         if (items != null && items.contains(call)) {
            return false;
         }
      }

      if (hasDifferentTableRef(resolver, call, resolver.supportsSeparateParams(), statement)) {
         return false;
      } else {
         NodeList arguments = call.getArguments();

         for(int index = 0; index < arguments.size(); ++index) {
            SqlExpression argument = (SqlExpression)arguments.get(index);
            if (argument instanceof FunctionCall && !shouldUseFullFunction(resolver, planner, statement, (FunctionCall)argument)) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * The columns of a call must share one table alias unless separate parameters are supported:
    * f(a.x, b.y) gives true and f(a.x, a.y) gives false. Columns with no table skip this check. A
    * column that stands for a subquery item calling a server-only function also gives true.
    */
   private static boolean hasDifferentTableRef(FunctionProvider provider, FunctionCall call, boolean separateParams, SqlStatement statement) {
      String tableAlias = null;
      NodeList arguments = call.getArguments();

      for(int index = 0; index < arguments.size(); ++index) {
         SqlExpression argument = (SqlExpression)arguments.get(index);
         if (argument instanceof ColumnReference) {
            ColumnReference column = (ColumnReference)argument;
            TableRef table = column.getTable();
            if (table != null && !separateParams) {
               if (tableAlias != null) {
                  if (!MapUtil.equalsText(tableAlias, table.getAlias())) {
                     return true;
                  }
               } else {
                  tableAlias = table.getAlias();
               }
            }

            SqlExpression resolved = resolveSubstitutedColumn(column, statement);
            if (resolved instanceof FunctionCall) {
               FunctionCall nested = (FunctionCall)resolved;
               FunctionDef function = provider.lookupFunction(nested.getName(), 0, (String)null);
               if (function != null && function.isServerOnly()) {
                  return true;
               }
            }
         }
      }

      return false;
   }

   /**
    * For a select, a column qualified by an alias is looked up as a labelled item of a same-alias
    * subquery, first in the FROM tables and then in the joins. The first match is returned; in
    * every other case the column itself comes back.
    */
   private static SqlExpression resolveSubstitutedColumn(ColumnReference column, SqlStatement statement) {
      if (!(statement instanceof SelectStatement)) {
         return column;
      } else {
         String alias;
         if (column.getTable() != null && !MapUtil.isEmpty(column.getTable().getAlias())) {
            alias = column.getTable().getAlias();
            NodeList tables = ((SelectStatement)statement).getTables();

            int index;
            SelectStatement subquery;
            SqlExpression match;
            for(index = 0; index < tables.size(); ++index) {
               TableRef table = (TableRef)tables.get(index);
               if (table.isSubquery() && MapUtil.equalsText(table.getAlias(), alias)) {
                  subquery = table.getSubquery();
                  match = findColumnByName(column.getName(), subquery.getColumns());
                  if (match != null) {
                     return match;
                  }
               }
            }

            tables = ((SelectStatement)statement).getJoins();

            for(index = 0; index < tables.size(); ++index) {
               JoinClause join = (JoinClause)tables.get(index);
               if (join.getTable().isSubquery() && MapUtil.equalsText(join.getTable().getAlias(), alias)) {
                  subquery = join.getTable().getSubquery();
                  match = findColumnByName(column.getName(), subquery.getColumns());
                  if (match != null) {
                     return match;
                  }
               }
            }

            return column;
         } else {
            return column;
         }
      }
   }

   /**
    * Matches on item label; an empty name or an empty list gives null.
    */
   private static SqlExpression findColumnByName(String name, NodeList<SqlExpression> columns) {
      if (!MapUtil.isEmpty(name) && columns != null && columns.size() != 0) {
         for(int index = 0; index < columns.size(); ++index) {
            if (MapUtil.equalsText(name, columns.get(index).getLabel())) {
               return columns.get(index);
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * A true answer from the delegate is final. Otherwise the call is resolved and counts as a
    * function expression only if its definition is server-side; resolution errors give false.
    */
   @Override
   public boolean isFunctionExpression(TableRef table, FunctionCall call, boolean standalone) {
      boolean result = false;
      if (this.delegate != null) {
         result = this.delegate.isFunctionExpression(table, call, standalone);
         if (result) {
            return true;
         }
      }

      FunctionDef function = null;

      try {
         function = this.resolveFunction(call, standalone);
         if (function != null) {
            result = function.isServerSide();
         }
      } catch (Exception ignored) {
      }

      return result;
   }

   /**
    * Each call returns a new instance, and the aggregates receive whether the statement has a
    * table. Any other name falls back to a mode 1 lookup, which may return null.
    */
   private static FunctionDef createFunctionByName(FunctionProvider provider, String name, boolean noTable) throws Exception {
      if (name.equalsIgnoreCase("CAST")) {
         return new CastFunction();
      } else if (name.equalsIgnoreCase("CASE")) {
         return new CaseFunction();
      } else if (name.equalsIgnoreCase("ISNULL")) {
         return new IsNullFunction();
      } else if (name.equalsIgnoreCase("COUNT")) {
         return new CountFunction(!noTable);
      } else if (name.equalsIgnoreCase("COUNT_BIG")) {
         return new BigCountFunction(!noTable);
      } else if (name.equalsIgnoreCase("SUM")) {
         return new SumFunction(!noTable);
      } else if (name.equalsIgnoreCase("AVG")) {
         return new AvgFunction(!noTable);
      } else if (name.equalsIgnoreCase("MIN")) {
         return new MinFunction(!noTable);
      } else if (name.equalsIgnoreCase("MAX")) {
         return new MaxFunction(!noTable);
      } else {
         return (FunctionDef)(name.equalsIgnoreCase("STRING_AGG") ? new StringAggFunction(!noTable) : provider.lookupFunction(name, 1, (String)null));
      }
   }

   /**
    * Known aggregate and special names get fixed definitions, and the special ones are built with
    * true. Any other name gets a GenericFunction whose type comes from a built-in stored under
    * that name when that built-in reports a type other than -99; otherwise the type is -99.
    */
   public static FunctionDef createDefaultFunction(String name) {
      FunctionDef function = null;
      if (name.equalsIgnoreCase("SUM")) {
         function = new GenericFunction("SUM", -99, 1, 1, true);
      } else if (name.equalsIgnoreCase("AVG")) {
         function = new GenericFunction("AVG", -99, 1, 1, true);
      } else if (name.equalsIgnoreCase("MIN")) {
         function = new GenericFunction("MIN", -99, 1, 1, true);
      } else if (name.equalsIgnoreCase("MAX")) {
         function = new GenericFunction("MAX", -99, 1, 1, true);
      } else if (name.equalsIgnoreCase("COUNT")) {
         function = new GenericFunction("COUNT", Types.INTEGER, 0, 1, true);
      } else if (name.equalsIgnoreCase("COUNT_BIG")) {
         function = new GenericFunction("COUNT_BIG", Types.BIGINT, 1, 1, true);
      } else if (name.equalsIgnoreCase("COUNT_DISTINCT")) {
         function = new GenericFunction("COUNT_DISTINCT", Types.INTEGER, 1, 1, true);
      } else if (name.equalsIgnoreCase("STRING_AGG")) {
         function = new GenericFunction("STRING_AGG", Types.VARCHAR, 1, 1, true);
      } else if (name.equalsIgnoreCase("CASE")) {
         function = new CaseFunction(true);
      } else if (name.equalsIgnoreCase("CAST")) {
         function = new CastFunction(true);
      } else if (name.equalsIgnoreCase("EXPR")) {
         function = new ExprFunction(true);
      } else if (name.equalsIgnoreCase("ISNULL")) {
         function = new IsNullFunction(true);
      } else {
         int dataType = -99;
         if (builtinFunctions.containsKey(name)) {
            FunctionDef existing = builtinFunctions.get(name);
            if (existing != null && existing.getDataType((SqlStatement)null) != -99) {
               dataType = existing.getDataType((SqlStatement)null);
            }
         }

         function = new GenericFunction(name, dataType, 0, 255);
      }

      return function;
   }

   static {
      // Runs at class load, so builtinFunctions is filled before any lookup or
      // registerGlobalFunction call.
      registerBuiltinFunctions();
   }
}
