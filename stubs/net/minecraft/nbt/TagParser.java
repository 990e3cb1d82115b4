// Stand-in for Minecraft's TagParser: reads SNBT (stringified NBT) text into tags.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;

public class TagParser {
    private static final String DECIMAL = "[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?";
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile(DECIMAL + "f", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile(DECIMAL + "d", Pattern.CASE_INSENSITIVE);
    private static final Pattern PLAIN_DOUBLE =
            Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final String[] TYPE_NAMES =
            {"TAG_End", "TAG_Byte", "TAG_Short", "TAG_Int", "TAG_Long", "TAG_Float", "TAG_Double",
                    "TAG_Byte_Array", "TAG_String", "TAG_List", "TAG_Compound", "TAG_Int_Array"};

    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        CompoundTag tag = parser.readCompound();
        parser.skipWhitespace();
        if (parser.pos < text.length()) {
            throw parser.error("Unexpected trailing data");
        }
        return tag;
    }

    private Tag readValue() throws CommandSyntaxException {
        skipWhitespace();
        if (pos >= text.length()) {
            throw error("Expected value");
        }
        char c = text.charAt(pos);
        if (c == '{') {
            return readCompound();
        } else if (c == '[') {
            return readListOrArray();
        } else if (c == '"' || c == '\'') {
            return StringTag.valueOf(readQuoted());
        }
        String word = readBare();
        if (word.isEmpty()) {
            throw error("Expected value");
        }
        return typed(word);
    }

    private static Tag typed(String word) {
        String number = word.substring(0, word.length() - 1);
        try {
            if (BYTE.matcher(word).matches()) {
                return ByteTag.valueOf(Byte.parseByte(number));
            } else if (SHORT.matcher(word).matches()) {
                return ShortTag.valueOf(Short.parseShort(number));
            } else if (INT.matcher(word).matches()) {
                return IntTag.valueOf(Integer.parseInt(word));
            } else if (LONG.matcher(word).matches()) {
                return LongTag.valueOf(Long.parseLong(number));
            } else if (FLOAT.matcher(word).matches()) {
                return FloatTag.valueOf(Float.parseFloat(number));
            } else if (DOUBLE.matcher(word).matches()) {
                return DoubleTag.valueOf(Double.parseDouble(number));
            } else if (PLAIN_DOUBLE.matcher(word).matches()) {
                return DoubleTag.valueOf(Double.parseDouble(word));
            } else if (word.equalsIgnoreCase("true") || word.equalsIgnoreCase("false")) {
                return ByteTag.valueOf(word.equalsIgnoreCase("true"));
            }
        } catch (NumberFormatException ignored) {
            // out of range for its type: kept as a string, like Minecraft
        }
        return StringTag.valueOf(word);
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWhitespace();
        while (pos < text.length() && text.charAt(pos) != '}') {
            int start = pos;
            String key = pos < text.length() && (text.charAt(pos) == '"' || text.charAt(pos) == '\'') ? readQuoted() : readBare();
            if (key.isEmpty()) {
                pos = start;
                throw error("Expected key");
            }
            expect(':');
            tag.put(key, readValue());
            if (!readSeparator()) {
                break;
            }
            if (pos >= text.length()) {
                throw error("Expected key");
            }
        }
        expect('}');
        return tag;
    }

    private Tag readListOrArray() throws CommandSyntaxException {
        if (pos + 2 < text.length() && text.charAt(pos + 2) == ';' && text.charAt(pos + 1) != '"' && text.charAt(pos + 1) != '\'') {
            return readIntArray();
        }
        expect('[');
        ListTag list = new ListTag();
        skipWhitespace();
        while (pos < text.length() && text.charAt(pos) != ']') {
            int start = pos;
            Tag value = readValue();
            if (list.getElementType() != Tag.TAG_END && value.getId() != list.getElementType()) {
                pos = start;
                throw error("Can't insert " + TYPE_NAMES[value.getId()] + " into list of " + TYPE_NAMES[list.getElementType()]);
            }
            list.add(value);
            if (!readSeparator()) {
                break;
            }
            if (pos >= text.length()) {
                throw error("Expected value");
            }
        }
        expect(']');
        return list;
    }

    private IntArrayTag readIntArray() throws CommandSyntaxException {
        pos++;
        // Only int arrays are read here: "[B;" and "[L;", which Minecraft parses as byte and long
        // arrays, fail with this error.
        if (text.charAt(pos) != 'I') {
            throw error("Invalid array type '" + text.charAt(pos) + "'");
        }
        pos += 2;
        List<Integer> values = new ArrayList<>();
        skipWhitespace();
        while (pos < text.length() && text.charAt(pos) != ']') {
            int start = pos;
            Tag value = readValue();
            if (!(value instanceof IntTag intTag)) {
                pos = start;
                throw error("Can't insert " + TYPE_NAMES[value.getId()] + " into TAG_Int_Array");
            }
            values.add(intTag.getAsInt());
            if (!readSeparator()) {
                break;
            }
            if (pos >= text.length()) {
                throw error("Expected value");
            }
        }
        expect(']');
        return new IntArrayTag(values.stream().mapToInt(Integer::intValue).toArray());
    }

    private String readQuoted() throws CommandSyntaxException {
        char quote = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == quote) {
                return sb.toString();
            } else if (c == '\\' && pos < text.length()) {
                char escaped = text.charAt(pos);
                if (escaped != quote && escaped != '\\') {
                    throw error("Invalid escape sequence '\\" + escaped + "' in quoted string");
                }
                sb.append(escaped);
                pos++;
            } else {
                sb.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String readBare() {
        int start = pos;
        while (pos < text.length() && isBareChar(text.charAt(pos))) {
            pos++;
        }
        return text.substring(start, pos);
    }

    private static boolean isBareChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private boolean readSeparator() {
        skipWhitespace();
        if (pos < text.length() && text.charAt(pos) == ',') {
            pos++;
            skipWhitespace();
            return true;
        }
        return false;
    }

    private void expect(char c) throws CommandSyntaxException {
        skipWhitespace();
        if (pos >= text.length() || text.charAt(pos) != c) {
            throw error("Expected '" + c + "'");
        }
        pos++;
    }

    private void skipWhitespace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private CommandSyntaxException error(String message) {
        int at = Math.min(pos, text.length());
        String context = (at > 10 ? "..." : "") + text.substring(Math.max(0, at - 10), at) + "<--[HERE]";
        // The exception carries no input or cursor, so the position and context exist only in the
        // message text, whereas Minecraft's parser attaches both to the exception.
        return new SimpleCommandExceptionType(Component.literal(message + " at position " + at + ": " + context)).create();
    }
}
