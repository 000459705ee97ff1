/*
 * Turns one SQL text into syntax-tree nodes in two passes: the constructor tokenizes the whole
 * text into a token list closed by an END token, and parse() then walks that list by recursive
 * descent with the shared cursor index. Conditions are parsed by precedence: parseCondition (OR)
 * calls parseAnd, which calls parseNot, then parsePredicate, then parseOperand. The parameters
 * list fills as operands are read, so it is complete only once parse() has returned. The cursor is
 * never reset, so each instance parses its text once, and every syntax error is a
 * MetadataException with a 1-based position.
 */
package DalveVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Parses the SQL the engine runs into its syntax tree: SELECT ([DISTINCT] select list or *,
 * aliases, FROM with joins and derived tables, PIVOT, WHERE, GROUP BY, HAVING, ORDER BY, LIMIT;
 * sub-queries as values, in IN and in EXISTS), INSERT INTO ... VALUES, and EXEC/EXECUTE or {call}
 * of a procedure. "?" markers become the
 * parameters @1, @2, ... in order; @name parameters keep their name.
 */
final class SqlParser {
    /**
     * A word in this set cannot be a bare name or alias, though a quoted one can. Because LEFT and
     * INNER are listed, in "FROM t LEFT JOIN u" the word LEFT is not taken as the alias of t.
     */
    private static final Set<String> RESERVED = new HashSet<>(Arrays.asList("SELECT", "FROM", "WHERE", "AND", "OR",
            "NOT", "IN", "LIKE", "IS", "NULL", "TRUE", "FALSE", "ORDER", "BY", "ASC", "DESC", "LIMIT", "AS", "JOIN",
            "INNER", "LEFT", "OUTER", "ON", "INSERT", "INTO", "VALUES", "CASE", "WHEN", "THEN", "ELSE", "END", "DISTINCT", "GROUP",
            "HAVING", "EXISTS", "PIVOT", "FOR", "RIGHT", "FULL", "CROSS"));

    private enum Kind { WORD, QUOTED, STRING, NUMBER, PARAMETER, SYMBOL, END }

    private static final class Token {
        final Kind kind;
        final String text;
        /**
         * Zero-based offset of the token's first character, the opening quote for quoted tokens;
         * messages add 1.
         */
        final int position;

        Token(Kind kind, String text, int position) {
            this.kind = kind;
            this.text = text;
            this.position = position;
        }
    }

    private final List<Token> tokens = new ArrayList<>();
    private final List<String> parameters = new ArrayList<>();
    /**
     * Index of the next unread token; parse methods move it only by accepting or reading tokens.
     */
    private int index;

    SqlParser(String sql) throws MetadataException {
        // Tokenizing happens here, so a lexical error such as an unclosed quote is thrown by the
        // constructor, before parse() runs.
        tokenize(sql);
    }

    /** The parameters the statement uses, in the order they first appear. */
    List<String> getParameters() {
        // Returns the live list itself, which parseOperand fills as parameters are met.
        return parameters;
    }

    /** Parses the one statement of the text. */
    SqlStatement parse() throws MetadataException {
        SqlStatement statement;
        // The first keyword picks the statement kind; EXEC and EXECUTE are not reserved words, so
        // they are matched here only as plain words.
        if (accept("SELECT")) {
            statement = parseSelect();
        } else if (accept("INSERT")) {
            statement = parseInsert();
        } else if (accept("EXEC") || accept("EXECUTE")) {
            statement = parseExec();
        } else if (accept("{")) {
            // The escape form {call proc(...)} shares the EXEC argument parsing and must end with
            // the closing brace.
            expect("CALL");
            statement = parseExec();
            expect("}");
        } else {
            throw error("SELECT, INSERT or EXEC");
        }
        // One trailing semicolon is allowed; anything after it fails the END check below, so a
        // text holds exactly one statement.
        accept(";");
        if (peek().kind != Kind.END) {
            throw error("the end of the statement");
        }
        return statement;
    }

    private void tokenize(String sql) throws MetadataException {
        int i = 0;
        int n = sql.length();
        // Counts "?" markers in text order, so the third one becomes @3.
        int positional = 0;
        while (i < n) {
            char c = sql.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
            } else if (sql.startsWith("--", i)) {
                // A line comment runs up to the newline, which is then skipped as whitespace; with
                // no newline it runs to the end.
                i = sql.indexOf('\n', i) < 0 ? n : sql.indexOf('\n', i);
            } else if (sql.startsWith("/*", i)) {
                i = sql.indexOf("*/", i) < 0 ? n : sql.indexOf("*/", i) + 2;
            } else if (c == '\'' || c == '[' || c == '"') {
                char close = c == '[' ? ']' : c;
                StringBuilder sb = new StringBuilder();
                for (i++; ; i++) {
                    if (i >= n) {
                        throw ErrorFactory.create(ErrorCategory.SQL, "The quoted text that starts at position {0} is not closed.", String.valueOf(start + 1));
                    }
                    if (sql.charAt(i) == close) {
                        // A doubled closing character is an escape for one: 'it''s' yields it's,
                        // and ]] inside brackets yields ].
                        if (i + 1 < n && sql.charAt(i + 1) == close) {
                            i++;
                        } else {
                            break;
                        }
                    }
                    sb.append(sql.charAt(i));
                }
                // Steps past the closing delimiter; the stored text has no delimiters.
                i++;
                tokens.add(new Token(c == '\'' ? Kind.STRING : Kind.QUOTED, sb.toString(), start));
            } else if (Character.isDigit(c)) {
                // Digits and dots are gathered loosely, so "1.2.3" becomes one NUMBER token and is
                // rejected later by number(); "12abc" becomes NUMBER 12 followed by WORD abc.
                while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) {
                    i++;
                }
                tokens.add(new Token(Kind.NUMBER, sql.substring(start, i), start));
            } else if (Character.isLetter(c) || c == '_' || c == '@') {
                // After the first character, letters, digits, _, $ and # continue the word; an @
                // start makes a PARAMETER whose text keeps the @.
                for (i++; i < n && (Character.isLetterOrDigit(sql.charAt(i)) || "_$#".indexOf(sql.charAt(i)) >= 0); i++) {
                }
                tokens.add(new Token(c == '@' ? Kind.PARAMETER : Kind.WORD, sql.substring(start, i), start));
            } else if (c == '?') {
                i++;
                tokens.add(new Token(Kind.PARAMETER, "@" + (++positional), start));
            } else {
                // Two-character lookahead; at the last character there is none, so only single
                // symbols can match.
                String two = i + 1 < n ? sql.substring(i, i + 2) : "";
                // Two-character operators win, so "<=" is one token rather than "<" and "="; a
                // lone "!" matches neither list and is rejected.
                String symbol = two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=") ? two
                        : "=<>(),.*;-{}".indexOf(c) >= 0 ? String.valueOf(c) : null;
                if (symbol == null) {
                    throw ErrorFactory.create(ErrorCategory.SQL, "Unexpected character '{0}' at position {1}.", String.valueOf(c), String.valueOf(start + 1));
                }
                i += symbol.length();
                tokens.add(new Token(Kind.SYMBOL, symbol, start));
            }
        }
        // The END sentinel lets peek() stay in range after the last real token and lets error()
        // say the statement ended.
        tokens.add(new Token(Kind.END, "", n));
    }

    private Token peek() {
        return tokens.get(index);
    }

    private Token next() {
        return tokens.get(index++);
    }

    /** Whether the current token is that keyword or symbol. */
    private boolean at(String word) {
        Token t = peek();
        // Matching is case-insensitive and limited to WORD and SYMBOL tokens, so a quoted [select]
        // or the string 'FROM' never counts as a keyword.
        return (t.kind == Kind.WORD || t.kind == Kind.SYMBOL) && t.text.equalsIgnoreCase(word);
    }

    private boolean accept(String word) {
        if (at(word)) {
            index++;
            return true;
        }
        return false;
    }

    private void expect(String word) throws MetadataException {
        if (!accept(word)) {
            throw error(word);
        }
    }

    /**
     * Returns rather than throws, so callers write "throw error(...)" and the compiler sees the
     * branch end.
     */
    private MetadataException error(String expected) {
        Token t = peek();
        return t.kind == Kind.END
                ? ErrorFactory.create(ErrorCategory.SQL, "Syntax error: the statement ends where {0} is expected.", expected)
                : ErrorFactory.create(ErrorCategory.SQL, "Syntax error at position {0} near '{1}': {2} is expected.",
                        String.valueOf(t.position + 1), t.text, expected);
    }

    private boolean atName() {
        Token t = peek();
        // && binds tighter than ||: any quoted token is a name, and a bare word is a name only
        // when it is not reserved.
        return t.kind == Kind.QUOTED || t.kind == Kind.WORD && !RESERVED.contains(t.text.toUpperCase());
    }

    private String name() throws MetadataException {
        if (!atName()) {
            throw error("a name");
        }
        return next().text;
    }

    /** An alias: AS name, or a name that is not a keyword. */
    private String alias() throws MetadataException {
        // After AS any name is required; without AS a following non-reserved word is taken, so
        // "SELECT a b FROM t" aliases a as b. Returns null when neither applies.
        return accept("AS") ? name() : atName() ? next().text : null;
    }

    private SelectStatement parseSelect() throws MetadataException {
        SelectStatement select = new SelectStatement();
        select.setDistinct(accept("DISTINCT"));
        do {
            // A bare * becomes the column "*"; items go through parseCondition, so an item may be
            // a comparison such as a = 1.
            SqlExpression item = at("*") ? new ColumnReference(next().text) : parseCondition();
            item.setAlias(alias());
            select.getColumns().add(item);
        } while (accept(","));
        expect("FROM");
        TableRef table = parseTable(true);
        select.setFrom(table);
        // Joins chain: each JoinClause hangs on the previous table and table moves on, so "a JOIN
        // b ON .. JOIN c ON .." links a to b and b to c.
        for (JoinType type = parseJoinType(); type != null; type = parseJoinType()) {
            TableRef joined = parseTable(true);
            expect("ON");
            table.setJoin(new JoinClause(type, joined, parseCondition()));
            table = joined;
        }
        // PIVOT is only recognized after the joins and before WHERE.
        if (accept("PIVOT")) {
            select.setPivot(parsePivot());
        }
        if (accept("WHERE")) {
            select.setWhere(parseCondition());
        }
        if (accept("GROUP")) {
            expect("BY");
            do {
                // GROUP BY entries are operands, not conditions.
                select.getGroupBy().add(parseOperand());
            } while (accept(","));
        }
        if (accept("HAVING")) {
            select.setHaving(parseCondition());
        }
        if (accept("ORDER")) {
            expect("BY");
            do {
                SqlExpression expression = parseOperand();
                boolean desc = accept("DESC");
                // explicit records whether ASC or DESC was written; without either the direction
                // defaults to Asc.
                boolean explicit = desc || accept("ASC");
                select.getOrderBy().add(new OrderByItem(expression, desc ? SortDirection.Desc : SortDirection.Asc, explicit, false));
            } while (accept(","));
        }
        if (accept("LIMIT")) {
            Token t = peek();
            // Only plain digits pass: LIMIT 10 is taken, while 1.5 fails the pattern and -1 fails
            // because "-" is a SYMBOL token.
            if (t.kind != Kind.NUMBER || !t.text.matches("\\d+")) {
                throw error("a row count");
            }
            // Uses the position of t, read before next() moves the cursor.
            select.setLimit(new Constant(null, false, new ValueReader(ValueType.NUMBER, next().text), t.position));
        }
        return select;
    }

    /** PIVOT (aggregate(column) FOR column IN (name, ...)) [alias], as the call PIVOT(aggregate, column, name...). */
    private FunctionCall parsePivot() throws MetadataException {
        expect("(");
        NodeList<Owner> arguments = new NodeList<>();
        // The aggregate must parse to a call such as SUM(x); a bare column is rejected.
        SqlExpression aggregate = parseOperand();
        if (!(aggregate instanceof FunctionCall)) {
            throw ErrorFactory.create(ErrorCategory.SQL, "PIVOT takes an aggregate, not {0}.", String.valueOf(aggregate));
        }
        arguments.add(aggregate);
        expect("FOR");
        arguments.add(parseOperand());
        expect("IN");
        expect("(");
        do {
            Token t = peek();
            // Each IN entry, whether a string literal or a name, becomes a string constant: IN
            // ([Q1], 'Q2') yields 'Q1' and 'Q2'.
            arguments.add(new Constant(null, false, new ValueReader(ValueType.STRING, t.kind == Kind.STRING ? next().text : name()), t.position));
        } while (accept(","));
        expect(")");
        expect(")");
        // An alias after PIVOT is read and dropped.
        alias();
        return new FunctionCall("PIVOT", arguments);
    }

    /** A sub-query after its opening parenthesis, up to and with its closing one. */
    private SelectStatement parseSubquery() throws MetadataException {
        // The caller has already consumed the opening parenthesis.
        expect("SELECT");
        SelectStatement query = parseSelect();
        expect(")");
        return query;
    }

    private JoinType parseJoinType() throws MetadataException {
        // Returns null when no join keyword follows, which ends the join loop in parseSelect;
        // JOIN, INNER JOIN, LEFT JOIN and LEFT OUTER JOIN are the forms read.
        if (accept("INNER")) {
            expect("JOIN");
            return JoinType.INNER;
        }
        if (accept("JOIN")) {
            return JoinType.INNER;
        }
        if (accept("LEFT")) {
            accept("OUTER");
            expect("JOIN");
            return JoinType.LEFT;
        }
        return null;
    }

    /** [catalog.][schema.]name, with an alias where one may follow. */
    private TableRef parseTable(boolean withAlias) throws MetadataException {
        // A derived table is allowed only where an alias may follow, so INSERT INTO (SELECT ...)
        // fails at name().
        if (withAlias && accept("(")) {
            SelectStatement query = parseSubquery();
            return new TableRef(query, alias());
        }
        List<String> parts = new ArrayList<>();
        do {
            parts.add(name());
        } while (parts.size() < 3 && accept("."));
        int n = parts.size();
        // Parts fill from the right: a.b.c gives catalog a, schema b and table c; b.c gives schema
        // b; c alone gives only the table.
        return new TableRef(n > 2 ? parts.get(0) : null, n > 1 ? parts.get(n - 2) : null, parts.get(n - 1),
                withAlias ? alias() : null);
    }

    private SqlExpression parseCondition() throws MetadataException {
        SqlExpression left = parseAnd();
        // Left-associative, and AND binds tighter: a OR b AND c is a OR (b AND c).
        while (accept("OR")) {
            left = new SqlJunction(left, LogicalOperator.Or, parseAnd());
        }
        return left;
    }

    private SqlExpression parseAnd() throws MetadataException {
        SqlExpression left = parseNot();
        while (accept("AND")) {
            left = new SqlJunction(left, LogicalOperator.And, parseNot());
        }
        return left;
    }

    private SqlExpression parseNot() throws MetadataException {
        // Recursive, so NOT NOT x nests; NOT a = 1 negates the whole comparison because the
        // predicate is parsed inside it.
        return accept("NOT") ? new NotCondition(parseNot()) : parsePredicate();
    }

    private SqlExpression parsePredicate() throws MetadataException {
        SqlExpression left = parseOperand();
        // The comparison keeps the position of its operator token.
        int position = peek().position;
        for (ComparisonOperator op : ComparisonOperator.values()) {
            // Only the constants up to SMALLER_EQUAL are tried, each matched against the whole
            // token by its toString text; "!=" is a second spelling of NOT_EQUAL.
            if (op.ordinal() <= ComparisonOperator.SMALLER_EQUAL.ordinal() && (accept(op.toString())
                    || op == ComparisonOperator.NOT_EQUAL && accept("!="))) {
                // One comparison per predicate: in a = b = c the second "=" is left unread and the
                // statement fails later.
                return new Comparison(left, op, 0, parseOperand(), position);
            }
        }
        // Infix NOT as in x NOT IN or x NOT LIKE; if neither keyword follows, it is an error.
        boolean not = accept("NOT");
        if (accept("IN")) {
            expect("(");
            if (at("SELECT")) {
                // IN (SELECT ...) compares with a sub-query; otherwise a list of operands follows.
                return new Comparison(left, not ? ComparisonOperator.NOT_IN : ComparisonOperator.IN, 0,
                        new SubQueryExpression(parseSubquery(), false), position);
            }
            List<Owner> items = new ArrayList<>();
            do {
                items.add(parseOperand());
            } while (accept(","));
            expect(")");
            return new Comparison(left, not ? ComparisonOperator.NOT_IN : ComparisonOperator.IN, 0,
                    new ValueList(items.toArray(new Owner[0])), position);
        }
        if (accept("LIKE")) {
            return new Comparison(left, not ? ComparisonOperator.NOT_LIKE : ComparisonOperator.LIKE, 0, parseOperand(), position);
        }
        if (not) {
            throw error("IN or LIKE");
        }
        // Only IS NULL and IS NOT NULL are read; IS TRUE is rejected at NULL.
        if (accept("IS")) {
            boolean isNot = accept("NOT");
            expect("NULL");
            return new Comparison(left, isNot ? ComparisonOperator.IS_NOT : ComparisonOperator.IS, 0, Constant.nullValue(), position);
        }
        // With no operator the operand itself is returned, so a bare column or call can stand as a
        // condition.
        return left;
    }

    private SqlExpression parseOperand() throws MetadataException {
        Token t = peek();
        switch (t.kind) {
            case STRING:
                return new Constant(null, false, new ValueReader(ValueType.STRING, next().text), t.position);
            case NUMBER:
                return number(next().text, t.position);
            case PARAMETER:
                next();
                // Each parameter is listed once, in first-use order: "a = @x OR b = @x" lists @x
                // once.
                if (!parameters.contains(t.text)) {
                    parameters.add(t.text);
                }
                return new ParameterRef(t.text, t.position);
            default:
                break;
        }
        if (accept("EXISTS")) {
            expect("(");
            // The sub-query is flagged true as an EXISTS test.
            return new SubQueryExpression(parseSubquery(), true);
        }
        // A parenthesis opens either a sub-query or a grouped condition, so (a OR b) AND c keeps
        // its grouping.
        if (accept("(")) {
            if (at("SELECT")) {
                return new SubQueryExpression(parseSubquery(), false);
            }
            SqlExpression inner = parseCondition();
            expect(")");
            return inner;
        }
        // Unary minus is only for number literals; -x on a column is an error, and the constant
        // takes the position of the minus.
        if (accept("-")) {
            if (peek().kind != Kind.NUMBER) {
                throw error("a number");
            }
            return number("-" + next().text, t.position);
        }
        if (accept("NULL")) {
            return Constant.nullValue();
        }
        if (at("TRUE") || at("FALSE")) {
            return new Constant(null, false, new ValueReader(ValueType.BOOLEAN, next().text.toLowerCase()), t.position);
        }
        if (accept("CASE")) {
            return parseCase(t.position);
        }
        String first = name();
        // A call needs an unquoted word directly before "("; a quoted name is read as a column.
        if (t.kind == Kind.WORD && accept("(")) {
            NodeList<Owner> arguments = new NodeList<>();
            // CAST is picked case-insensitively, before the generic argument list is read.
            if (first.equalsIgnoreCase("CAST")) {
                return parseCast(first, arguments, t.position);
            }
            // An empty list as in NOW() gives a call with no arguments.
            if (!accept(")")) {
                do {
                    // Allows * as an argument, as in COUNT(*).
                    arguments.add(at("*") ? new ColumnReference(next().text) : parseCondition());
                } while (accept(","));
                expect(")");
            }
            return new FunctionCall(first, arguments);
        }
        List<String> parts = new ArrayList<>();
        parts.add(first);
        // Up to three dotted parts, the last one possibly *, as in t.*.
        while (parts.size() < 3 && accept(".")) {
            parts.add(at("*") ? next().text : name());
        }
        int n = parts.size();
        // s.t.c gives schema s, table t and column c; a single part has no table.
        TableRef table = n == 1 ? null : new TableRef(null, n > 2 ? parts.get(0) : null, parts.get(n - 2), null);
        return new ColumnReference(table, parts.get(n - 1));
    }

    /**
     * CASE [operand] WHEN ... THEN ... [ELSE ...] END as the call CASE(NULL, when1, then1, ..., else);
     * with an operand each WHEN is the comparison operand = value.
     */
    private SqlExpression parseCase(int position) throws MetadataException {
        // The simple form applies when anything other than WHEN follows CASE.
        SqlExpression operand = at("WHEN") ? null : parseCondition();
        NodeList<Owner> arguments = new NodeList<>();
        // The first argument is a null placeholder, so two WHENs give 5 arguments without ELSE and
        // 6 with it.
        arguments.add(null);
        expect("WHEN");
        do {
            SqlExpression when = parseCondition();
            // CASE x WHEN 1 THEN 'a' END yields CASE(null, x = 1, 'a').
            arguments.add(operand == null ? when : new Comparison(operand, ComparisonOperator.EQUAL, 0, when, position));
            expect("THEN");
            arguments.add(parseCondition());
        } while (accept("WHEN"));
        if (accept("ELSE")) {
            arguments.add(parseCondition());
        }
        expect("END");
        return new FunctionCall("CASE", arguments);
    }

    /** CAST(value AS type[(size[, scale])]) as the call CAST(value, 'type') of the type's SQL type. */
    private SqlExpression parseCast(String name, NodeList<Owner> arguments, int position) throws MetadataException {
        arguments.add(parseCondition());
        expect("AS");
        // Size and scale numbers are checked but dropped: VARCHAR(20) keeps only 'VARCHAR'.
        String type = name();
        if (accept("(")) {
            do {
                if (peek().kind != Kind.NUMBER) {
                    throw error("a number");
                }
                next();
            } while (accept(","));
            expect(")");
        }
        // Closes the parenthesis of CAST itself.
        expect(")");
        arguments.add(new Constant(null, false, new ValueReader(ValueType.STRING, type), position));
        return new FunctionCall(name, DirectMetadataProvider.toSqlType(type), arguments);
    }

    private SqlExpression number(String text, int position) throws MetadataException {
        // Allows an optional minus and at most one fraction with digits on both sides: 1.5 passes,
        // 1. and 1.2.3 fail.
        if (!text.matches("-?\\d+(\\.\\d+)?")) {
            throw ErrorFactory.create(ErrorCategory.SQL, "The number '{0}' at position {1} is not valid.", text, String.valueOf(position + 1));
        }
        return new Constant(null, false, new ValueReader(ValueType.NUMBER, text), position);
    }

    private InsertStatement parseInsert() throws MetadataException {
        expect("INTO");
        // The target table takes no alias and cannot be a sub-query.
        TableRef table = parseTable(false);
        NodeList<ColumnReference> columns = new NodeList<>();
        expect("(");
        do {
            columns.add(new ColumnReference(name()));
        } while (accept(","));
        expect(")");
        expect("VALUES");
        expect("(");
        NodeList<Owner> values = new NodeList<>();
        do {
            // Values are operands, so a condition such as a = b is not a value.
            values.add(parseOperand());
        } while (accept(","));
        expect(")");
        // INSERT INTO t (a, b) VALUES (1) fails here with 2 columns and 1 value.
        if (values.size() != columns.size()) {
            throw ErrorFactory.create(ErrorCategory.SQL, "The INSERT names {0} columns but gives {1} values.", String.valueOf(columns.size()), String.valueOf(values.size()));
        }
        return new InsertStatement(table, columns, values);
    }

    /** procedure [(] [[@]name =] value, ... [)]: an argument without a name is taken by position. */
    private ExecStatement parseExec() throws MetadataException {
        String procedure = name();
        // Parentheses are optional, but when opened they must be closed.
        boolean parenthesized = accept("(");
        List<String> names = new ArrayList<>();
        NodeList<Owner> values = new NodeList<>();
        // No arguments when ")" follows at once, or, without parentheses, when ";", "}" or the end
        // comes next.
        if (parenthesized ? !at(")") : !at(";") && !at("}") && peek().kind != Kind.END) {
            do {
                Token t = peek();
                // An argument is named when an @name (not a ?-made @n) or a name is directly
                // followed by "="; the lookahead stays in range because END follows any such
                // token. EXEC p @a = 1, 2 gives names [@a, null] and values [1, 2].
                boolean named = (t.kind == Kind.PARAMETER && !t.text.matches("@\\d+") || atName())
                        && tokens.get(index + 1).kind == Kind.SYMBOL && tokens.get(index + 1).text.equals("=");
                // A null name marks an argument taken by position; a written name keeps its @ if
                // it had one.
                names.add(named ? next().text : null);
                if (named) {
                    // Skips the "=".
                    next();
                }
                values.add(parseOperand());
            } while (accept(","));
        }
        if (parenthesized) {
            expect(")");
        }
        return new ExecStatement(procedure, names, values);
    }
}
