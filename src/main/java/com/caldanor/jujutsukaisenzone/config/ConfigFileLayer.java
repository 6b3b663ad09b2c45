/*
 * Loads a player-edited override table at startup and hands its raw key/value text to CfgSpec, or
 * writes a commented template when the file is absent. apply first resets overridable values to
 * code defaults, then either creates the template or parses the file into an ordered map for
 * spec.apply, logging parse problems, the report summary and report details. Read and template
 * failures are logged and swallowed, so startup continues on defaults. The template goes to a
 * temporary sibling file that is then moved onto the target path.
 */
package com.caldanor.jujutsukaisenzone.config;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * 把「config/jujutsukaisenzone/settings.toml」接成 {@link CfgSpec} 的覆盖层。
 * <p>
 * 设计只有一个承诺：<b>玩家可以放心地改这张表，不用怕它被覆盖</b>。
 * 因此下面所有「保护」都只有一个方向——报警、回退默认值：
 * <ul>
 *   <li>文件已存在 → 一律当用户意志读完就走，绝不回写；</li>
 *   <li>值越界 → 钳到代码给的范围、打记录，不拒绝开机；</li>
 *   <li>写模板失败 → 吞掉异常，最多下次启动再试。</li>
 * </ul>
 */
public final class ConfigFileLayer {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String DIR_NAME = "jujutsukaisenzone";
    private static final String FILE_NAME = "settings.toml";

    /**
     * writeTemplate does not use this directly; it writes whatever spec.templateText returns, and
     * appendHeader is the only reference here.
     */
    private static final String HEADER =
            "# ============================================================================\n"
            + "#  JujutsuKaisenZone · 数值覆盖表\n"
            + "# ============================================================================\n"
            + "#  本文件里的每一项都是【注释】。默认值只有一处权威：代码里 Config.java 的默认值。\n"
            + "#  所以本文件里不会出现「第二份默认值」—— 改了代码默认值，这里没被取消注释的项跟着变。\n"
            + "#\n"
            + "#  怎么改：\n"
            + "#    1. 删掉下面某一行行首的 '#'\n"
            + "#    2. 把等号右边的值改成你要的\n"
            + "#    3. 保存，然后【重启游戏】（本表只在启动时读一次）\n"
            + "#\n"
            + "#  规则：\n"
            + "#    · 语法：  键 = 值        '#' 之后到行尾都算注释，行内注释同样支持\n"
            + "#    · 本文件【永远不会被自动重写】。你写进去的值不会被覆盖、不会被重置。\n"
            + "#    · 值超出合法范围 → 夹到范围边界并打一条警告\n"
            + "#      无法解析、键名不认识、该项不开放 → 忽略该行并打一条警告\n"
            + "#      以上任何一种都只会「退回代码默认值」，不会让游戏启动失败。\n"
            + "#    · 生效情况每次启动都会打进日志，搜 '[配置]' 即可看到。\n"
            + "# ============================================================================\n\n";

    private ConfigFileLayer() {}

    public static Path resolveFile() {
        return FMLPaths.CONFIGDIR.get().resolve(DIR_NAME).resolve(FILE_NAME);
    }

    /**
     * 启动口：先统一退回代码默认值，再视情况读取用户意志、或生成模板。
     * 从头到尾在 try 里——永不拒绝开机。
     */
    public static void apply(CfgSpec spec) {
        Path file = null;
        try {
            // Resetting before anything can fail means a missing, unreadable or partly bad file
            // leaves every overridable value at its code default, not at whatever an earlier apply
            // set.
            spec.resetOverridableToDefaults();
            file = resolveFile();

            // With no file there are no overrides this run; a freshly written template is only
            // read on the next start.
            if (!Files.exists(file)) {
                // 本次没有用户意志可读，只帮玩家生成一份可编辑的模板（失败不影响启动）。
                writeTemplate(spec, file);
                LOGGER.info("[配置] 本次没有覆盖表，全部使用代码默认值。");
                return;
            }

            List<String> problems = new ArrayList<>();
            Map<String, String> overrides = parse(file, problems);

            // Parse problems are gathered first but logged after the report, so a line dropped by
            // parse never reaches spec.apply.
            CfgSpec.Report report = spec.apply(overrides);
            for (String p : problems) LOGGER.warn("[配置] {}", p);
            LOGGER.info("[配置] {} —— {}", file, report.summary());
            for (String d : report.details()) LOGGER.warn("[配置] {}", d);
        } catch (Throwable t) {
            // 覆盖表是锦上添花，绝不能因为它解析失败就把整个游戏堵在载入之前。
            LOGGER.warn("[配置] 覆盖表读取失败，全部使用代码默认值: {}", file, t);
        }
    }

    // ==================== 解析：宽进 ====================

    /**
     * 把文件读成 键→原文值。格式问题【逐行记录、整行忽略】；只有读文件本身失败才抛出。
     * <p>
     * 首行开头的 UTF-8 BOM 会被剥掉。
     */
    static Map<String, String> parse(Path file, List<String> problems) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        // Strict UTF-8 decoding throws on malformed bytes, which escapes to apply's catch and
        // drops the whole file, not just one line.
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            // Only the first line is checked, since a byte-order mark can only lead the file.
            if (i == 0 && !line.isEmpty() && line.charAt(0) == '\uFEFF') {
                line = line.substring(1); // BOM
            }
            String trimmed = line.strip();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                continue;
            }
            // The split is at the first '=', so "a = b=c" gives key "a" and value "b=c".
            int eq = trimmed.indexOf('=');
            if (eq < 0) {
                problems.add("第 " + (i + 1) + " 行：没有 '='，已忽略 → " + trimmed);
                continue;
            }
            String key = trimmed.substring(0, eq).strip();
            String value = trimmed.substring(eq + 1).strip();
            if (key.isEmpty()) {
                problems.add("第 " + (i + 1) + " 行：键名为空，已忽略");
                continue;
            }
            // 行内注释：值若以引号开头说明是字面量字符串，里面的 '#' 原样保留。
            if (!value.startsWith("\"")) {
                int hash = value.indexOf('#');
                if (hash >= 0) {
                    value = value.substring(0, hash).strip();
                }
            }
            // A line like "x = # note" ends up empty after the comment is cut and is reported.
            if (value.isEmpty()) {
                problems.add("第 " + (i + 1) + " 行：'" + key + "' 的值为空，已忽略");
                continue;
            }
            // LinkedHashMap keeps the key at its first position while the later value replaces the
            // earlier one.
            String prev = out.put(key, value);
            if (prev != null) {
                problems.add("第 " + (i + 1) + " 行：键 '" + key + "' 重复，以后出现的那次为准");
            }
        }
        return out;
    }

    // ==================== 生成模板 ====================

    /** 文件头。生成时逐字写入。 */
    static void appendHeader(StringBuilder sb) {
        sb.append(HEADER);
    }

    /**
     * 把什么项写成什么样完全是 {@link CfgSpec} 的事；
     * 这里只负责「把模板落到磁盘」这唯一一件事。
     * <p>
     * 写到同目录临时文件 → 原子移动上去，玩家绝不会读到写了一半的表。
     * 移动时若目标已存在，放弃自己这份、绝不覆盖对方。
     */
    private static void writeTemplate(CfgSpec spec, Path file) {
        Path tmp = null;
        try {
            Path dir = file.getParent();
            Files.createDirectories(dir);
            // The temp name is fixed, so a leftover from an interrupted run is truncated and
            // rewritten by Files.write.
            tmp = dir.resolve(FILE_NAME + ".tmp");
            Files.write(tmp, spec.templateText().getBytes(StandardCharsets.UTF_8));

            try {
                // No REPLACE_EXISTING is passed; a target that appeared meanwhile surfaces as
                // FileAlreadyExistsException below.
                Files.move(tmp, file, StandardCopyOption.ATOMIC_MOVE);
            } catch (FileAlreadyExistsException e) {
                // 目标已经存在：删掉自己这份，绝不动它。
                Files.deleteIfExists(tmp);
                return;
            } catch (AtomicMoveNotSupportedException e) {
                // 文件系统不支持原子移动时，退回普通移动。
                try {
                    // A plain move without REPLACE_EXISTING also fails rather than replacing an
                    // existing target.
                    Files.move(tmp, file);
                } catch (FileAlreadyExistsException e2) {
                    Files.deleteIfExists(tmp);
                    return;
                }
            }
            // Reached only after one of the moves succeeds; both early returns skip it.
            LOGGER.info("[配置] 已生成数值覆盖表模板 {}", file);
        } catch (Throwable t) {
            // 生成失败就以内置默认值继续——模板只是锦上添花。
            LOGGER.warn("[配置] 模板生成失败（不影响启动，继续使用代码默认值）: {}", file, t);
            // tmp is null when the failure came before its path was resolved, so there is nothing
            // to delete.
            if (tmp != null) {
                try { Files.deleteIfExists(tmp); } catch (IOException ignored) {}
            }
        }
    }

}
