package jes.pub.runtime;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import jes.utils.DateUtil;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * Stand-in for the sign-in of the platform, which is not rebuilt here: there is no log-in page.
 * The login (user, institution, per-login attributes, thread id) is kept in the HTTP session; a new
 * session's user and institution come from the settings login.userId / login.instId (jes.properties).
 * Outside a request (background jobs, class initialisation) a fresh login of that user is used.
 */
public final class LoginManager {

	private static final String SESSION_KEY = LoginManager.class.getName();

	private static final AtomicInteger SEQUENCE = new AtomicInteger();

	private LoginManager() {
	}

	/**
	 * 当前登录: 会话中的登录, 没有则新建并放入会话。
	 */
	public static Login getLogin() {
		RequestAttributes request = RequestContextHolder.getRequestAttributes();
		if (request == null) {
			return new Login();
		}
		synchronized (request.getSessionMutex()) {
			Login login = (Login) request.getAttribute(SESSION_KEY, RequestAttributes.SCOPE_SESSION);
			if (login == null) {
				login = new Login();
				request.setAttribute(SESSION_KEY, login, RequestAttributes.SCOPE_SESSION);
			}
			return login;
		}
	}

	/**
	 * 当前用户号。
	 */
	public static String getUserId() {
		return getLogin().userId;
	}

	/**
	 * 新线程号: 当前时间 (yyyyMMddHHmmssSSS) 加三位序号。
	 */
	private static String newThreadUuid() {
		return DateUtil.getFullTimeStamp()
				+ String.format("%03d", Math.floorMod(SEQUENCE.getAndIncrement(), 1000));
	}

	/**
	 * 一次登录: 用户, 机构, 登录属性, 线程号 (后台任务与在线日志用)。
	 */
	public static class Login implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String userId = JesConfig.getConfigValue("login.userId", "admin");

		private final String instId = JesConfig.getConfigValue("login.instId", "");

		private final Map<String, Object> attributes = new HashMap<String, Object>();

		private String threadUuid;

		public String getInstId() {
			return instId;
		}

		public synchronized Object getAttribute(String name) {
			return attributes.get(name);
		}

		public synchronized void setAttribute(String name, Object value) {
			attributes.put(name, value);
		}

		/**
		 * 当前线程号, 没有时新生成。
		 */
		public synchronized String getThreadUuid() {
			if (threadUuid == null) {
				threadUuid = newThreadUuid();
			}
			return threadUuid;
		}

		/**
		 * 生成新的线程号并返回。
		 */
		public synchronized String reInitThreadUuid() {
			threadUuid = newThreadUuid();
			return threadUuid;
		}
	}
}
