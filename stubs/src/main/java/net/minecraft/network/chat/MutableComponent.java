// Stand-in of the game for running the mod here.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** A translatable or literal text with its styles and appended siblings. */
public class MutableComponent implements Component {
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?s");
    private final String key;
    private final String literal;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> styles = new ArrayList<>();

    MutableComponent(String key, String literal, Object[] args) {
        this.key = key;
        this.literal = literal;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        this.styles.add(format);
        return this;
    }

    public List<ChatFormatting> getStyles() {
        return this.styles;
    }

    public MutableComponent append(String text) {
        return this.append(Component.literal(text));
    }

    public MutableComponent append(Component sibling) {
        this.siblings.add(sibling);
        return this;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(this.key, this.literal, this.args);
        copy.siblings.addAll(this.siblings);
        copy.styles.addAll(this.styles);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder text = new StringBuilder(this.key == null ? this.literal : this.format());
        for (Component sibling : this.siblings) {
            text.append(sibling.getString());
        }
        return text.toString();
    }

    private String format() {
        String pattern = Language.getOrDefault(this.key);
        Matcher matcher = ARGUMENT.matcher(pattern);
        StringBuilder text = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            int index = matcher.group(1) == null ? next++ : Integer.parseInt(matcher.group(1)) - 1;
            Object arg = index < this.args.length ? this.args[index] : "";
            matcher.appendReplacement(text, Matcher.quoteReplacement(arg instanceof Component c ? c.getString() : String.valueOf(arg)));
        }
        matcher.appendTail(text);
        return text.toString();
    }

    @Override
    public String toString() {
        return this.getString();
    }
}
