/*
 * Creates one Velocity engine in a static block. It loads templates from the classpath, reads and
 * writes UTF-8, and logs through Log4J. Each merge fills a fresh context with the js helper and
 * the caller's parameters, then renders the template into a string.
 */
package jes.utils;

import java.io.StringWriter;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.springframework.web.util.JavaScriptUtils;

/**
 * Velocity 1.7 模板合并 (模板从 classpath 读取, UTF-8)。模板中 $js 为 Spring 的 JavaScriptUtils,
 * 写进脚本引号内的文本用 $!js.javaScriptEscape($x)。
 */
public class TextTemplateUtil {

	private static final VelocityEngine ENGINE;

	static {
		Properties p = new Properties();
		p.setProperty("resource.loader", "class");
		p.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
		p.setProperty("input.encoding", "UTF-8");
		p.setProperty("output.encoding", "UTF-8");
		p.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.Log4JLogChute");
		p.setProperty("runtime.log.logsystem.log4j.logger", "org.apache.velocity");
		ENGINE = new VelocityEngine(p);
		ENGINE.init();
	}

	private TextTemplateUtil() {
	}

	/** 用 params 合并 classpath 下的模板 path (可带或不带前导 '/'), 返回合并后的文本 */
	public static String mergingByClassPath(String path, Map<String, ?> params) {
		// Stripping the leading slash makes "/a.vm" and "a.vm" name the same template.
		String name = path.startsWith("/") ? path.substring(1) : path;
		Template template = ENGINE.getTemplate(name, "UTF-8");
		VelocityContext context = new VelocityContext();
		// The class object itself is put in the context, so templates call its static escape
		// methods through $js. Parameters are put afterwards, so a parameter named "js" replaces
		// this helper.
		context.put("js", JavaScriptUtils.class);
		if (params != null) {
			for (Map.Entry<String, ?> e : params.entrySet()) {
				context.put(e.getKey(), e.getValue());
			}
		}
		StringWriter writer = new StringWriter();
		template.merge(context, writer);
		return writer.toString();
	}

	/** 无参数合并模板 */
	public static String mergingByClassPath(String path) {
		return mergingByClassPath(path, null);
	}
}
