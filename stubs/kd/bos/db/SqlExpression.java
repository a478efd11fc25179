// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QFilter;

/**
 * The data set expression language, turned into HSQLDB SQL, for data sets and for the select and order-by
 * items of entity queries ({@link EntitySql}). The text is kept as it is, except: column names (or entity
 * field paths) become what the {@link Scope} makes of them (so reserved words such as user, date or count and
 * dotted names such as material.number work), an L after a number is dropped, datedif(d1, d2, 'D') becomes
 * DATEDIFF('day', d1, d2), cast(x as Long) becomes CAST(x AS BIGINT), the name of a list parameter becomes
 * "(?, ?, ...)", its values added to the bound parameters, and a division a / b becomes
 * a * 1.0000000000 / b: HSQLDB gives a decimal quotient only the larger scale of its operands (10.00 / 60.00 is
 * 0.16), the data sets keep ten decimal places.
 */
public final class SqlExpression {

    static final int WS = 0;
    static final int STRING = 1;
    static final int NUMBER = 3;
    static final int IDENT = 4;
    static final int LPAREN = 5;
    static final int RPAREN = 6;
    static final int COMMA = 7;
    static final int OP = 8;

    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList("and", "or", "not", "case", "when",
            "then", "else", "end", "as", "in", "is", "null", "true", "false", "like", "between", "asc", "desc",
            "distinct", "exists", "escape"));

    /** Keywords that may end an operand, so that an identifier after them is an alias. */
    private static final Set<String> OPERAND_END_KEYWORDS = new HashSet<>(Arrays.asList("end", "null", "true", "false"));

    private SqlExpression() {
    }

    public static final class Token {
        final int kind;
        final String text;

        Token(int kind, String text) {
            this.kind = kind;
            this.text = text;
        }

        boolean isWord(String word) {
            return kind == IDENT && text.equalsIgnoreCase(word);
        }
    }

    /** How the names in an expression become SQL. */
    public interface Scope {
        /** The SQL for the named column, or null if there is no such column. */
        String ref(String name);

        /** The column's own name, or null if there is no such column. */
        String name(String name);
    }

    /** A select item or group key: an expression with an optional alias. */
    public static final class Item {
        public final List<Token> expression;
        final String alias;

        Item(List<Token> expression, String alias) {
            this.expression = expression;
            this.alias = alias;
        }

        /** The alias, else the column's name when the expression is one column, else the expression text. */
        public String name(Scope scope) {
            if (alias != null) {
                return alias;
            }
            List<Token> significant = significant(expression);
            if (significant.size() == 1) {
                Token token = significant.get(0);
                String name = token.kind == IDENT ? scope.name(token.text) : null;
                if (name != null) {
                    return name;
                }
            }
            return text(expression).trim();
        }
    }

    /** An order-by item: an expression and its direction. */
    public static final class Order {
        public final List<Token> expression;
        public final boolean descending;

        Order(List<Token> expression, boolean descending) {
            this.expression = expression;
            this.descending = descending;
        }
    }

    public static List<Token> tokenize(String text) {
        List<Token> tokens = new ArrayList<>();
        int n = text.length();
        int i = 0;
        while (i < n) {
            char c = text.charAt(i);
            int j = i + 1;
            if (Character.isWhitespace(c)) {
                while (j < n && Character.isWhitespace(text.charAt(j))) {
                    j++;
                }
                tokens.add(new Token(WS, text.substring(i, j)));
            } else if (c == '\'') {
                while (j < n) {
                    if (text.charAt(j) == c) {
                        if (j + 1 < n && text.charAt(j + 1) == c) {
                            j += 2;
                            continue;
                        }
                        j++;
                        break;
                    }
                    j++;
                }
                tokens.add(new Token(STRING, text.substring(i, j)));
            } else if (Character.isDigit(c)) {
                while (j < n && Character.isDigit(text.charAt(j))) {
                    j++;
                }
                String number = text.substring(i, j);
                if (j < n && (text.charAt(j) == 'L' || text.charAt(j) == 'l')
                        && (j + 1 >= n || !isIdentPart(text.charAt(j + 1)))) {
                    j++;
                }
                tokens.add(new Token(NUMBER, number));
            } else if (isIdentStart(c)) {
                while (true) {
                    while (j < n && isIdentPart(text.charAt(j))) {
                        j++;
                    }
                    if (j + 1 < n && text.charAt(j) == '.' && isIdentStart(text.charAt(j + 1))) {
                        j++;
                        continue;
                    }
                    break;
                }
                tokens.add(new Token(IDENT, text.substring(i, j)));
            } else if (c == '(') {
                tokens.add(new Token(LPAREN, "("));
            } else if (c == ')') {
                tokens.add(new Token(RPAREN, ")"));
            } else if (c == ',') {
                tokens.add(new Token(COMMA, ","));
            } else {
                tokens.add(new Token(OP, String.valueOf(c)));
            }
            i = j;
        }
        return tokens;
    }

    private static boolean isIdentStart(char c) {
        return Character.isLetter(c) || c == '_';
    }

    private static boolean isIdentPart(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    /** The comma separated parts of the text, commas inside parentheses or quotes not counting; blank parts dropped. */
    static List<List<Token>> split(String text) {
        List<Token> tokens = tokenize(text);
        List<List<Token>> parts = new ArrayList<>();
        for (int[] range : arguments(tokens, 0, tokens.size())) {
            List<Token> part = tokens.subList(range[0], range[1]);
            if (!significant(part).isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    /** The items of all the given texts, each text possibly holding several comma separated items. */
    public static List<Item> items(String[] texts) {
        List<Item> items = new ArrayList<>();
        for (String text : texts) {
            for (List<Token> part : split(text)) {
                items.add(item(part));
            }
        }
        return items;
    }

    /** Splits "expr as alias" or "expr alias". */
    static Item item(List<Token> tokens) {
        List<Integer> positions = significantPositions(tokens);
        int count = positions.size();
        if (count >= 2) {
            Token last = tokens.get(positions.get(count - 1));
            Token before = tokens.get(positions.get(count - 2));
            if (last.kind == IDENT && !KEYWORDS.contains(last.text.toLowerCase(Locale.ROOT))) {
                String alias = last.text;
                if (before.isWord("as") && count >= 3) {
                    return new Item(tokens.subList(0, positions.get(count - 2)), alias);
                }
                if (endsOperand(before)) {
                    return new Item(tokens.subList(0, positions.get(count - 1)), alias);
                }
            }
        }
        return new Item(tokens, null);
    }

    private static boolean endsOperand(Token token) {
        switch (token.kind) {
            case IDENT:
                String word = token.text.toLowerCase(Locale.ROOT);
                return !KEYWORDS.contains(word) || OPERAND_END_KEYWORDS.contains(word);
            case STRING:
            case NUMBER:
            case RPAREN:
                return true;
            default:
                return false;
        }
    }

    public static List<Order> orders(String[] texts) {
        List<Order> orders = new ArrayList<>();
        for (String text : texts) {
            for (List<Token> part : split(text)) {
                List<Integer> positions = significantPositions(part);
                Token last = part.get(positions.get(positions.size() - 1));
                if (positions.size() >= 2 && (last.isWord("asc") || last.isWord("desc"))) {
                    orders.add(new Order(part.subList(0, positions.get(positions.size() - 1)), last.isWord("desc")));
                } else {
                    orders.add(new Order(part, false));
                }
            }
        }
        return orders;
    }

    /** The SQL of an expression; values of parameters named in it are added to boundParams in order. */
    public static String translate(List<Token> tokens, Scope scope, Map<String, Object> params, List<Object> boundParams) {
        return translate(tokens, 0, tokens.size(), scope, params, boundParams);
    }

    private static String translate(List<Token> tokens, int from, int to, Scope scope, Map<String, Object> params,
            List<Object> boundParams) {
        StringBuilder sql = new StringBuilder();
        for (int i = from; i < to; i++) {
            Token token = tokens.get(i);
            if (token.kind == OP && token.text.equals("/")) {
                sql.append("* 1.0000000000 /");
                continue;
            }
            if (token.kind != IDENT) {
                sql.append(token.text);
                continue;
            }
            String word = token.text.toLowerCase(Locale.ROOT);
            boolean keyword = KEYWORDS.contains(word);
            int next = nextSignificant(tokens, i + 1, to);
            if (!keyword && next >= 0 && tokens.get(next).kind == LPAREN) {
                int close = matchingParen(tokens, next, to);
                if (word.equals("datedif")) {
                    sql.append(dateDif(tokens, next + 1, close, scope, params, boundParams));
                } else if (word.equals("cast")) {
                    sql.append(cast(tokens, next + 1, close, scope, params, boundParams));
                } else {
                    // substr counts from a start position as substring does (0 is before the first character).
                    sql.append(word.equals("substr") ? "SUBSTRING" : token.text).append('(')
                            .append(translate(tokens, next + 1, close, scope, params, boundParams)).append(')');
                }
                i = close;
                continue;
            }
            if (params != null && params.containsKey(token.text)) {
                sql.append(parameter(params.get(token.text), boundParams));
                continue;
            }
            String ref = keyword ? null : scope.ref(token.text);
            sql.append(ref != null ? ref : token.text);
        }
        return sql.toString();
    }

    private static String dateDif(List<Token> tokens, int from, int to, Scope scope, Map<String, Object> params,
            List<Object> boundParams) {
        List<int[]> args = arguments(tokens, from, to);
        if (args.size() != 3) {
            throw new IllegalArgumentException("datedif needs 3 arguments: " + text(tokens.subList(from, to)));
        }
        String unit = text(tokens.subList(args.get(2)[0], args.get(2)[1])).trim();
        if (!unit.equalsIgnoreCase("'D'")) {
            throw new IllegalArgumentException("datedif unit not supported: " + unit);
        }
        return "DATEDIFF('day', " + translate(tokens, args.get(0)[0], args.get(0)[1], scope, params, boundParams)
                + ", " + translate(tokens, args.get(1)[0], args.get(1)[1], scope, params, boundParams) + ")";
    }

    private static String cast(List<Token> tokens, int from, int to, Scope scope, Map<String, Object> params,
            List<Object> boundParams) {
        int as = -1;
        for (int i = from; i < to; i++) {
            if (tokens.get(i).kind == LPAREN) {
                i = matchingParen(tokens, i, to);
            } else if (tokens.get(i).isWord("as")) {
                as = i;
            }
        }
        if (as < 0) {
            throw new IllegalArgumentException("cast without a type: " + text(tokens.subList(from, to)));
        }
        String type = text(tokens.subList(as + 1, to)).trim();
        if (type.equalsIgnoreCase("long")) {
            type = "BIGINT";
        }
        return "CAST(" + translate(tokens, from, as, scope, params, boundParams) + " AS " + type + ")";
    }

    /** "(?, ...)" for a list; the values are bound as filter values are. */
    private static String parameter(Object value, List<Object> boundParams) {
        StringBuilder sql = new StringBuilder();
        for (Object element : QFilter.values(value)) {
            sql.append(sql.length() == 0 ? "?" : ", ?");
            boundParams.add(EntitySql.bindValue(element));
        }
        return "(" + sql + ")";
    }

    /** [from, to) ranges of the arguments between from and to: the parts that commas outside parentheses separate. */
    private static List<int[]> arguments(List<Token> tokens, int from, int to) {
        List<int[]> args = new ArrayList<>();
        int start = from;
        for (int i = from; i < to; i++) {
            if (tokens.get(i).kind == LPAREN) {
                i = matchingParen(tokens, i, to);
            } else if (tokens.get(i).kind == COMMA) {
                args.add(new int[] {start, i});
                start = i + 1;
            }
        }
        args.add(new int[] {start, to});
        return args;
    }

    private static int matchingParen(List<Token> tokens, int open, int to) {
        int depth = 0;
        for (int i = open; i < to; i++) {
            if (tokens.get(i).kind == LPAREN) {
                depth++;
            } else if (tokens.get(i).kind == RPAREN && --depth == 0) {
                return i;
            }
        }
        throw new IllegalArgumentException("unbalanced parentheses: " + text(tokens));
    }

    private static int nextSignificant(List<Token> tokens, int from, int to) {
        for (int i = from; i < to; i++) {
            if (tokens.get(i).kind != WS) {
                return i;
            }
        }
        return -1;
    }

    private static List<Integer> significantPositions(List<Token> tokens) {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < tokens.size(); i++) {
            if (tokens.get(i).kind != WS) {
                positions.add(i);
            }
        }
        return positions;
    }

    private static List<Token> significant(List<Token> tokens) {
        List<Token> result = new ArrayList<>();
        for (Token token : tokens) {
            if (token.kind != WS) {
                result.add(token);
            }
        }
        return result;
    }

    static String text(List<Token> tokens) {
        StringBuilder text = new StringBuilder();
        for (Token token : tokens) {
            text.append(token.text);
        }
        return text.toString();
    }
}
