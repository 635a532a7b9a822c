/*
 * A static front end to MVEL for index formulas. Class initialisation creates one shared
 * ParserContext and registers each public method of IndexFunction that carries @JesFunction as an
 * import under the annotation's name; it also records a descriptor for that method in
 * functionList. calc(String) compiles a formula on first use, caches it by its exact text, and
 * runs it with a new IndexVariableResolverFactory, which reads variable values from the database.
 * eval interprets an expression on every call without caching. calc(String, factory) only runs
 * formulas that are already cached.
 */
package jes.dna.mvel.function;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jes.pub.annotation.JesFunction;

import org.mvel2.MVEL;
import org.mvel2.MvelContext;
import org.mvel2.MvelContextManager;
import org.mvel2.ParserContext;
import org.mvel2.integration.VariableResolverFactory;

public class IndexEngine {

	/**
	 * The private constructor means the class is used only through its static members.
	 */
	private IndexEngine() {
	}

	private static final ParserContext PARSER_CONTEXT;

	/**
	 * The key is the full formula text, so formulas differing only in spacing are compiled
	 * separately. Nothing in this class removes entries.
	 */
	private static Map<String, Object> compiledExpress = new ConcurrentHashMap<String, Object>();
	private static final List<IndexExpressModel> functionList = new ArrayList<IndexExpressModel>();
	static {
		// PARSER_CONTEXT must exist before registClass runs, because registMethod adds imports to
		// it. functionList is declared above this block, so it is already initialised when the
		// block runs.
		PARSER_CONTEXT = new ParserContext();
		registClass(IndexFunction.class);
	}

	public static void compileExpress(String str) {
		// Names are resolved against PARSER_CONTEXT at compile time, so only functions registered
		// before this call are usable in the formula.
		Serializable ps = MVEL.compileExpression(str, PARSER_CONTEXT);
		compiledExpress.put(str, ps);
	}

	// 注册方法
	private static void registMethod(String name, Method m) {
		PARSER_CONTEXT.addImport(name, m);
	}

	/**
	 * getMethods covers public methods, including inherited ones. Only annotated methods are
	 * registered, and each is also listed in functionList.
	 */
	public static void registClass(Class usingClass) {
		Method[] methods = usingClass.getMethods();
		int i;
		for (i = 0; i < methods.length; i++) {
			JesFunction annotation = methods[i].getAnnotation(JesFunction.class);
			if (annotation != null) {
				registMethod(annotation.name(), methods[i]);
				functionList.add(new IndexExpressModel(annotation));
			}
		}
	}

	public static Object eval(String indexId) {
		// The expression is parsed on every call. For "$123", the variable resolves through the
		// factory's "$" lookup.
		return MVEL.eval(indexId, new IndexVariableResolverFactory());
	}

	public static Object calc(String formula) {
		// Two threads compiling the same new formula at once may both compile it; the later put
		// stays in the cache.
		if (!compiledExpress.containsKey(formula)) {
			compileExpress(formula);
		}
		return MVEL.executeExpression(compiledExpress.get(formula),
				new IndexVariableResolverFactory());
	}

	public static Object calc(String formula, VariableResolverFactory factory) {
		// The formula must already be cached by calc(String) or compileExpress; otherwise get
		// returns null.
		return MVEL.executeExpression(compiledExpress.get(formula), factory);
	}

	public static final List<IndexExpressModel> getFunctionList() {
		return functionList;
	}

	public static void main(String[] args) {
		// The context must be set before eval, because the resolver reads objectId, dataDate and
		// dataAttri from it when it looks up "$123".
		MvelContext context = new MvelContext();
		context.putValue("objectId", "520000");
		context.putValue("dataDate", "2015-11-11");
		context.putValue("dataAttri", "V0");
		MvelContextManager.setContext(context);
		String expression = "level("+eval("$123")+",\"[0,10]\",\"(10,20]\",\"(20,30]\",\"(30,40]\",\"(40,50)\"";
		Object result = calc(expression);
		System.out.println(result);
	}
}
