/*
 * Runs an EXEC statement. It first builds the argument list from the values the statement gives,
 * then adds the bound parameters the statement does not declare. When a script file exists for the
 * procedure, unnamed arguments fill its declared inputs in order, and the result columns are its
 * declared outputs plus any other names found in the returned rows. Otherwise the SYS_CALL.RSD
 * script receives the procedure name, the arguments and the session, and sets the result columns
 * itself. Either way, each row is converted into an Object array by looking up each column's name
 * and applying its data type.
 */
package DalveVo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs an EXEC of a session: a procedure script (.RSB) with the arguments as its inputs, or else a
 * mutation through the sys_call script (graphqladoExecuteSP). The result is the rows the
 * procedure writes.
 */
final class ProcedureCall {
    private ProcedureCall() {
    }

    /** The name without a leading @. */
    static String strip(String name) {
        // For example, "@id" becomes "id"; null, and any name without a leading @, is returned
        // unchanged.
        return name != null && name.startsWith("@") ? name.substring(1) : name;
    }

    /**
     * The arguments are the values the statement gives and the values bound by name to parameters
     * the statement does not use (a callable statement's named parameters).
     *
     * @param declared the parameters the statement uses
     */
    static ResultSet2 run(QuerySession session, ExecStatement exec, ResolveContext context, List<ColumnInfo> declared) throws Exception {
        ExpressionFactory factory = new ExpressionFactory(exec, null, null, context);
        List<ColumnInfo> arguments = new ArrayList<>();
        // The names and values lists are read by the same index, so each value is paired with its
        // name; a null name marks a positional argument.
        for (int i = 0; i < exec.getValues().size(); i++) {
            arguments.add(new ColumnInfo(strip(exec.getNames().get(i)), factory.valueOf(exec.getValues().get(i))));
        }
        for (int i = 0; i < context.getParameters().size(); i++) {
            ColumnInfo bound = context.getParameters().get(i);
            // The match ignores case and a leading @, so a bound "@Id" is skipped when "id" is
            // declared, and no value is passed twice.
            if (declared.stream().noneMatch(d -> MapUtil.equalsIgnoreCase(strip(d.getName()), strip(bound.getName())))) {
                arguments.add(new ColumnInfo(strip(bound.getName()), bound.getValue()));
            }
        }
        String file = ScriptRunner.findScript(exec.getProcedure());
        SessionContext call = new SessionContext(session.getSettings(), new ConnectionInfo());
        List<Binding> columns = new ArrayList<>();
        List<ConnectionInfo> rows;
        if (file != null) {
            ScriptRunner.ScriptInfo info = ScriptRunner.info(file);
            if (!info.isProcedure()) {
                throw ErrorFactory.create(ErrorCategory.SQL, "{0} is a table, not a procedure.", exec.getProcedure());
            }
            List<String> inputs = new ArrayList<>();
            // The "*" entry is not a real input, so only named inputs take positional arguments.
            info.inputs.stream().filter(d -> !"*".equals(d.name)).forEach(d -> inputs.add(d.name));
            int position = 0;
            for (ColumnInfo argument : arguments) {
                String name = argument.getName();
                if (name == null) {
                    // Named arguments use no position; with two inputs, a third unnamed argument
                    // raises this error.
                    if (position >= inputs.size()) {
                        throw ErrorFactory.create(ErrorCategory.SQL, "{0} takes at most {1} arguments.", info.title, String.valueOf(inputs.size()));
                    }
                    name = inputs.get(position++);
                }
                // Output streams are set as objects so the script can write to them; every other
                // value is passed as text.
                if (argument.getValue() instanceof java.io.OutputStream) {
                    call.setObject(name, argument.getValue());
                } else {
                    call.getConnectionInfo().setValue(name, argument.getValueText());
                }
            }
            rows = ScriptRunner.run(file, call, "GET");
            List<String> names = new ArrayList<>();
            info.outputs.stream().filter(d -> !"*".equals(d.name)).forEach(d -> names.add(d.name));
            for (ConnectionInfo row : rows) {
                // Names not declared are appended in the order first seen, ignoring case, so
                // undeclared script fields still become columns.
                row.getNames().stream().filter(n -> names.stream().noneMatch(n::equalsIgnoreCase)).forEach(names::add);
            }
            for (String name : names) {
                // Each column is a VARCHAR of size 2000, and its index is its position in the
                // list.
                columns.add(new Binding(columns.size(), null, null, info.title, name, Types.VARCHAR, Types.OTHER, 2000, 0, 0,
                        false, false, false, true, true, false, false, null, null, null));
            }
        } else {
            call.setObject("ProcedureName", exec.getProcedure());
            call.setObject("arguments", arguments);
            call.setObject("querySession", session);
            rows = ScriptRunner.run("SYS_CALL.RSD", call, "GET");
            Binding[] result = call.getObject("resultColumns");
            columns.addAll(List.of(result));
        }
        List<Object[]> values = new ArrayList<>();
        for (ConnectionInfo row : rows) {
            Object[] value = new Object[columns.size()];
            for (int i = 0; i < value.length; i++) {
                // A missing field still goes through the converter with that column's data type.
                value[i] = ValueConverter.read(row.getValue(columns.get(i).getColumnName()), columns.get(i).getDataType());
            }
            values.add(value);
        }
        return new RowListResult(columns.toArray(new Binding[0]), values);
    }
}
