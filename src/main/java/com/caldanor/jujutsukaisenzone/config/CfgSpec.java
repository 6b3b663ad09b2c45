/*
 * Keeps an ordered registry of typed config entries, built through Builder, each with a fixed
 * default and a changeable effective value. apply takes raw key/text pairs and sorts each one into
 * unknown, locked, unparsable, clamped or applied in a Report. It changes effective values of
 * overridable entries only, and resetOverridableToDefaults restores them. exportOverridable and
 * templateText read the same registry in definition order. Duplicate or malformed keys throw when
 * they are defined, not when they are applied.
 */
package com.caldanor.jujutsukaisenzone.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

/**
 * 本模组仿 Forge 的配置规格：定义配置项、应用覆盖值（含边界夹回）、生成模板文本。
 *
 * <p>定义者的用法和 Forge 一样——<b>定义时就带着默认值</b>：</p>
 * <pre>{@code
 *   CfgSpec.IntValue value =
 *       b.comment("说明").defineInRange("Some Key", 10, 0, 100);
 * }</pre>
 *
 * <p>模板中每个开放项输出为：注释行（{@code # } 起头，多行）+ 被注释的定义行 {@code # <键> = <默认值>} + 空行。</p>
 */
public final class CfgSpec {

    private CfgSpec() {
    }

    /** 把配置项按键写进 {@link #values}；键重复时抛异常。 */
    private void register(final ConfigValue<?> item) {
        // putIfAbsent checks and inserts in one step; on a duplicate key the first definition
        // stays in the map and the exception is thrown.
        if (this.values.putIfAbsent(item.getPath(), item) != null) {
            throw new IllegalStateException("配置键重复定义: " + item.getPath());
        }
    }

    /** 全部注册项（不可变视图，按定义顺序）。 */
    public Collection<ConfigValue<?>> values() {
        // A read-only view over the live map, so entries defined later still appear in it.
        return Collections.unmodifiableCollection(this.values.values());
    }

    /** 按键取注册项；不存在返回 null。 */
    @Nullable
    public ConfigValue<?> value(final String key) {
        return this.values.get(key);
    }

    // ==================== 导出：当前生效值 ====================

    /**
     * 把每个**开放**项当前生效的值按键导出为字符串。
     */
    public Map<String, String> exportOverridable() {
        // LinkedHashMap keeps the output in definition order.
        final Map<String, String> out = new LinkedHashMap<>();
        for (final ConfigValue<?> item : this.values.values()) {
            // Locked entries are left out, so booleans and lists never appear here, because
            // Builder defines both as non-overridable.
            if (item.isOverridable()) out.put(item.getPath(), item.serializeEffective());
        }
        return out;
    }

    // ==================== 应用覆盖值 ====================

    /** 把键值对交给对应 {@link ConfigValue#tryOverride}；未知键与不开放的键只登记不应用。 */
    public Report apply(final Map<String, String> entries) {
        // Entries missing from the input keep their current effective value. A key dropped between
        // two apply calls keeps the earlier override unless resetOverridableToDefaults runs first.
        final Report report = new Report();
        for (final Map.Entry<String, String> en : entries.entrySet()) {
            final ConfigValue<?> item = this.values.get(en.getKey());
            if (item == null) {
                report.unknown.add(en.getKey());
                continue;
            }
            // Every BooleanValue and ListValue made by Builder lands here.
            if (!item.isOverridable()) {
                report.locked.add(en.getKey());
                continue;
            }
            // tryOverride records the outcome as bad, clamped plus applied, or applied.
            item.tryOverride(en.getValue(), report);
        }
        return report;
    }

    /** 把所有开放项的生效值重置为默认值。 */
    public void resetOverridableToDefaults() {
        for (final ConfigValue<?> item : this.values.values()) {
            if (item.isOverridable()) item.resetToDefault();
        }
    }

    // ==================== 模板 ====================

    /**
     * 生成模板正文。
     *
     * <ul>
     * <li>先按定义顺序输出<b>开放</b>项：可选注释 {@code #×N} + 被注释的定义行（{@code # key = 默认值}）+ 空行。</li>
     * <li>再把不开放项以注释形式列出其默认值。</li>
     * </ul>
     */
    public String templateText() {
        final StringBuilder sb = new StringBuilder(16384);
        ConfigFileLayer.appendHeader(sb);
        for (final ConfigValue<?> item : this.values.values()) {
            if (!item.isOverridable()) continue;
            appendItem(sb, item);
        }
        // 不开放项只列成注释，方便查看当前默认值。
        sb.append('\n');
        sb.append("# ============================================================\n");
        sb.append("# 以下【不开放】：开关与列表改的是玩法契约，要改请改代码里的默认值。\n");
        sb.append("# 这里只列出来让你知道当前值，写进本文件也不会生效（启动时会打警告）。\n");
        sb.append("# ============================================================\n");
        // A second pass over the same map, so locked items are listed after all open ones, in
        // their own definition order.
        for (final ConfigValue<?> item : this.values.values()) {
            if (item.isOverridable()) continue;
            // Shows the default; for a locked item this always equals the effective value, since
            // apply never overrides it.
            sb.append("# ").append(item.getPath()).append(" = ").append(format(item.getDefault())).append('\n');
        }
        return sb.toString();
    }

    private static void appendItem(final StringBuilder sb, final ConfigValue<?> item) {
        // 注释（"# "起头，多行）；再输出被注释的定义行，值用本模组默认值。
        final String comment = item.getComment();
        // A null or blank comment writes no lines. Each line is stripped, so "a\n  b" becomes "#
        // a" and "# b", losing the indentation.
        if (comment != null && !comment.isBlank()) {
            for (final String line : comment.split("\n")) {
                sb.append("# ").append(line.strip()).append('\n');
            }
        }
        // The definition line is itself commented out, so a fresh template sets nothing until the
        // user removes the leading "# ".
        sb.append("# ").append(item.getPath()).append(" = ").append(format(item.getDefault())).append('\n');
        sb.append('\n');
    }

    private static String format(@Nullable final Object def) {
        if (def == null) return "null";
        // Backslashes are escaped before quotes, so the backslash added for a quote is not
        // doubled; a"b is written as "a\"b".
        if (def instanceof String s) return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        // Elements are formatted recursively, so the list [x, y] prints as ["x", "y"], unlike
        // ListValue.serialize, which gives x,y.
        if (def instanceof List<?> list) {
            final StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) sb.append(", ");
                sb.append(format(list.get(i)));
            }
            return sb.append(']').toString();
        }
        // Numbers and booleans use String.valueOf, for example 10 becomes 10 and 0.75 becomes
        // 0.75.
        return String.valueOf(def);
    }

    // ==================== 定义 ====================

    /**
     * 一个配置项的把手：拿当前生效值，外加类型专属的解析/夹回/序列化。
     *
     * <p>四种子类（{@link BooleanValue}/{@link IntValue}/{@link DoubleValue}/{@link StringValue}）
     * + 只读 {@link ListValue}。</p>
     *
     * @param <T> 值类型
     */
    public abstract static class ConfigValue<T> {
        private final String path;
        private final T rawDefault;
        @Nullable
        private final String comment;
        private final boolean overridable;
        /**
         * Starts as the default; only tryOverride and resetToDefault change it.
         */
        private T effective;

        private ConfigValue(final String path, final T rawDefault, @Nullable final String comment,
                            final boolean overridable) {
            this.path = path;
            this.rawDefault = rawDefault;
            this.comment = comment;
            this.overridable = overridable;
            this.effective = rawDefault;
        }

        /** 当前生效值。 */
        public final T get() {
            return this.effective;
        }

        /** 定义时给出的默认值。 */
        public final T getDefault() {
            return this.rawDefault;
        }

        public final String getPath() {
            return this.path;
        }

        @Nullable
        public final String getComment() {
            return this.comment;
        }

        public final boolean isOverridable() {
            return this.overridable;
        }

        // ---- 子类接口 ----

        /**
         * 把文本解析成值，解析不了返回 null 并把原因写进 {@code err}。
         */
        @Nullable
        abstract T parse(String text, StringBuilder err);

        /** 序列化为文本形式。 */
        abstract String serialize(T value);

        /** 把当前生效值转成文本。 */
        public final String serializeEffective() {
            return this.serialize(this.effective);
        }

        /**
         * 把生效值重置回默认值。
         */
        final void resetToDefault() {
            this.effective = this.rawDefault;
        }

        /** 越界夹回成什么值。null = 不越界不动。默认不越界（布尔/字符串没刻度）。 */
        @Nullable
        T clamp(final T value) {
            // Null means the value is in range. The numeric subclasses return the violated bound
            // instead.
            return null;
        }

        // ---- 应用 ----

        /** 解析并应用一个覆盖值，结果登记到 {@code report}。 */
        private void tryOverride(final String text, final Report report) {
            final StringBuilder err = new StringBuilder();
            T value = this.parse(text, err);
            // On a parse failure the effective value keeps whatever it held before; it is not
            // reset here.
            if (value == null) {
                report.bad.add(this.path + " = " + text + "（" + err + "）");
                return;
            }

            // Example with range 0..100: "150" parses to 150, clamp returns 100, the report gets
            // "key = 150 → 100", and the effective value becomes 100.
            final T fixed = this.clamp(value);
            if (fixed != null) {
                report.clamped.add(this.path + " = " + value + " → " + fixed);
                value = fixed;
            }
            this.effective = value;
            // Clamped values are also counted as applied, so appliedCount includes them.
            report.applied.add(this.path);
        }
    }

    /** 布尔项。写 {@code key = true} / {@code key = false}（大小写随意）。 */
    public static final class BooleanValue extends ConfigValue<Boolean> {
        private BooleanValue(final String path, final boolean def, @Nullable final String comment,
                             final boolean overridable) {
            super(path, def, comment, overridable);
        }

        @Override
        @Nullable
        Boolean parse(final String text, final StringBuilder err) {
            // Compared case-insensitively but without stripping, unlike the numeric and string
            // parsers.
            if ("true".equalsIgnoreCase(text)) return Boolean.TRUE;
            if ("false".equalsIgnoreCase(text)) return Boolean.FALSE;
            err.append("只能是 true / false");
            return null;
        }

        @Override
        String serialize(final Boolean value) {
            return String.valueOf(value);
        }
    }

    /** 整数项。写 {@code key = 12}；越界按边界夹回成 {@code min} / {@code max}。 */
    public static final class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        private IntValue(final String path, final int def, @Nullable final String comment,
                         final boolean overridable, final int min, final int max) {
            super(path, def, comment, overridable);
            this.min = min;
            this.max = max;
        }

        @Override
        @Nullable
        Integer parse(final String text, final StringBuilder err) {
            try {
                // Integer.valueOf rejects decimals and values beyond int range, so "2147483648" is
                // counted as bad rather than clamped to max.
                return Integer.valueOf(text.strip());
            } catch (final NumberFormatException e) {
                err.append("不是整数：").append(text.strip());
                return null;
            }
        }

        @Override
        @Nullable
        Integer clamp(final Integer value) {
            // Bounds are inclusive: min and max themselves return null and are kept as written.
            if (value < this.min) return this.min;
            if (value > this.max) return this.max;
            return null;
        }

        @Override
        String serialize(final Integer value) {
            return Integer.toString(value);
        }
    }

    /** 浮点项。写 {@code key = 0.75}；越界按边界夹回成 {@code min} / {@code max}；非数字/非有限（NaN/∞）进 bad。 */
    public static final class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        private DoubleValue(final String path, final double def, @Nullable final String comment,
                            final boolean overridable, final double min, final double max) {
            super(path, def, comment, overridable);
            this.min = min;
            this.max = max;
        }

        @Override
        @Nullable
        Double parse(final String text, final StringBuilder err) {
            try {
                // parseDouble also accepts forms such as "1e3" and the words NaN and Infinity,
                // which is why the finite check follows.
                final double d = Double.parseDouble(text.strip());
                if (!Double.isFinite(d)) {
                    err.append("不是有限数字：").append(text.strip());
                    return null;
                }
                return d;
            } catch (final NumberFormatException e) {
                err.append("不是数字：").append(text.strip());
                return null;
            }
        }

        @Override
        @Nullable
        Double clamp(final Double value) {
            if (value < this.min) return this.min;
            if (value > this.max) return this.max;
            return null;
        }

        @Override
        String serialize(final Double value) {
            // Double.toString can switch to exponent form, for example 0.0001 becomes 1.0E-4.
            return Double.toString(value);
        }
    }

    /** 字符串项。写 {@code key = "migu"}（裸串原样取）；写回补引号。 */
    public static final class StringValue extends ConfigValue<String> {
        private StringValue(final String path, final String def, @Nullable final String comment,
                            final boolean overridable) {
            super(path, def, comment, overridable);
        }

        @Override
        @Nullable
        String parse(final String text, final StringBuilder err) {
            final String t = text.strip();
            // Text with no leading quote is taken as it is after stripping, including any quote
            // characters inside it.
            if (!t.startsWith("\"")) return t;
            // The length check catches a lone quote, which both starts and ends with a quote
            // character.
            if (t.length() < 2 || !t.endsWith("\"")) {
                err.append("引号没有闭合");
                return null;
            }
            // Strips the outer quotes and then unescapes, so the file text "a\"b" becomes a"b.
            return t.substring(1, t.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
        }

        @Override
        String serialize(final String value) {
            return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
    }

    /** 只读列表项：永远不开放覆盖。 */
    public static final class ListValue extends ConfigValue<List<? extends String>> {
        private ListValue(final String path, final List<? extends String> def, @Nullable final String comment) {
            // List.copyOf stores an unmodifiable copy and rejects null elements; overridable is
            // always false here.
            super(path, List.copyOf(def), comment, false);
        }

        @Override
        @Nullable
        List<? extends String> parse(final String text, final StringBuilder err) {
            // apply never reaches this, because list entries are locked and rejected before
            // parsing.
            err.append("列表项不开放");
            return null;
        }

        @Override
        String serialize(final List<? extends String> value) {
            return String.join(",", value);
        }
    }

    // ==================== 应用结果登记 ====================

    /**
     * 一次 {@link #apply} 的结果登记。
     */
    public static final class Report {
        /**
         * Cap on the lines that details() returns.
         */
        private static final int MAX_DETAILS = 20;

        private final List<String> applied = new ArrayList<>();
        private final List<String> unknown = new ArrayList<>();
        private final List<String> locked = new ArrayList<>();
        private final List<String> bad = new ArrayList<>();
        private final List<String> clamped = new ArrayList<>();

        /** 真正改成功了的项数。 */
        public int appliedCount() {
            return this.applied.size();
        }

        /** 一行摘要。 */
        public String summary() {
            return "生效 " + this.applied.size() + " 项"
                    + " / 未识别键 " + this.unknown.size()
                    + " / 不开放 " + this.locked.size()
                    + " / 无法解析 " + this.bad.size()
                    + " / 越界夹回 " + this.clamped.size();
        }

        /** 逐条原因，供日志打印。上限 {@link #MAX_DETAILS} 条，超出末尾加省略。 */
        public List<String> details() {
            final List<String> lines = new ArrayList<>();
            // Lines are grouped as unknown, locked, bad, then clamped; applied keys are not
            // listed.
            for (final String k : this.unknown)
                lines.add("未识别的键（已忽略）: " + k);
            for (final String k : this.locked)
                lines.add("该项不开放修改（已忽略）: " + k);
            for (final String k : this.bad)
                lines.add("无法解析（已用默认值）: " + k);
            for (final String k : this.clamped)
                lines.add("越界已夹回: " + k);
            // Example: 25 lines give the first 20 plus one line saying 5 more, 21 in total.
            if (lines.size() <= MAX_DETAILS) return lines;
            final List<String> head = new ArrayList<>(lines.subList(0, MAX_DETAILS));
            head.add("…… 还有 " + (lines.size() - MAX_DETAILS) + " 条，见上方日志");
            return head;
        }
    }

    // ==================== 构建器 ====================

    /**
     * 链式定义配置项。{@code .comment(c)} 给下一次定义附带注释。
     */
    public static final class Builder {
        /**
         * build() returns this same instance, so anything defined after build still changes the
         * returned spec.
         */
        private final CfgSpec spec = new CfgSpec();
        // 注释只给下一次 define 用一次，随即清空。
        @Nullable
        private String pendingComment;

        /** 记下下一次 {@code define} 要带的注释。 */
        public Builder comment(final String key) {
            // The parameter holds comment text. A second call before the next define replaces the
            // pending comment.
            this.pendingComment = key;
            return this;
        }

        public BooleanValue define(final String path, final boolean def) {
            // Booleans are always defined as locked, so config files cannot change them.
            final BooleanValue v = new BooleanValue(checkPath(path), def, takeComment(), false);
            this.spec.register(v);
            return v;
        }

        public StringValue define(final String path, final String def) {
            final StringValue v = new StringValue(checkPath(path), def, takeComment(), true);
            this.spec.register(v);
            return v;
        }

        /** 整数项；{@code min}/{@code max} 是合法区间，越界夹回成边界，并登记在 {@link Report} 里。 */
        public IntValue defineInRange(final String path, final int def, final int min, final int max) {
            // min equal to max is allowed. The default is not checked against the range, so an
            // out-of-range default stays effective until an override is clamped.
            if (min > max) throw new IllegalArgumentException("配置项 " + path + " 的 min > max");
            final IntValue v = new IntValue(checkPath(path), def, takeComment(), true, min, max);
            this.spec.register(v);
            return v;
        }

        /** 浮点项；{@code min}/{@code max} 是合法区间，越界夹回成边界，并登记在 {@link Report} 里。 */
        public DoubleValue defineInRange(final String path, final double def, final double min, final double max) {
            // Written as !(min <= max) so that NaN bounds are rejected too.
            if (!(min <= max)) throw new IllegalArgumentException("配置项 " + path + " 的 min > max");
            final DoubleValue v = new DoubleValue(checkPath(path), def, takeComment(), true, min, max);
            this.spec.register(v);
            return v;
        }

        /**
         * The validator is accepted but never called; the list is stored as a locked entry.
         */
        public ListValue defineListAllowEmpty(final String path, final List<? extends String> def,
                                              final Predicate<Object> validator) {
            // validator 签名对齐 Forge，这里不使用。
            final ListValue v = new ListValue(checkPath(path), def, takeComment());
            this.spec.register(v);
            return v;
        }

        public CfgSpec build() {
            return this.spec;
        }

        /** 取出并清空暂存注释（一次 define 只用一条）。 */
        @Nullable
        private String takeComment() {
            // checkPath runs first in each define's argument list, so when it throws the comment
            // stays pending for the next define.
            final String c = this.pendingComment;
            this.pendingComment = null;
            return c;
        }

        /** 键的自检：非空、不含 '='、不带首尾空白。 */
        private static String checkPath(final String path) {
            // '=' is banned because template lines have the form key = value. Comparing with
            // strip() rejects keys such as " speed".
            if (path == null || path.isBlank() || path.indexOf('=') >= 0 || !path.equals(path.strip())) {
                throw new IllegalArgumentException("非法配置键: " + path);
            }
            return path;
        }
    }

    // ==================== 实例字段 ====================

    private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
}
