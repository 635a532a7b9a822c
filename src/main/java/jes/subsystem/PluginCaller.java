/*
 * Callback with one method, so a lambda can serve; T is the extension-point type.
 */
package jes.subsystem;

/**
 * 对一个插件实例的调用，由PluginService.forEach对每个插件执行。
 */
public interface PluginCaller<T> {
    void call(T plugin);
}
