/*
 * Extension points are interface classes kept in a concurrent set; on each call forEach looks up
 * all beans of that type in the ApplicationContext and hands each one to the caller.
 */
package jes.subsystem.s;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import jes.subsystem.PluginCaller;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * 扩展点：register登记扩展点接口，实现该接口的Spring bean即为其插件；forEach对每个插件调用一次。
 * 未登记的扩展点不调用任何插件。
 */
@Service
public class PluginService {
    @Autowired
    private ApplicationContext applicationContext;

    private final Set<Class<?>> points = new CopyOnWriteArraySet<Class<?>>();

    /**
     * Registering the same class again has no effect; the set holds each class once.
     */
    public void register(Class<?> point) {
        points.add(point);
    }

    public <T> void forEach(Class<T> point, PluginCaller<T> caller) {
        if (!points.contains(point)) {
            return;
        }
        // Beans implementing subtypes are included; call order follows the map getBeansOfType
        // returns, and an exception from the caller ends the loop.
        for (T plugin : applicationContext.getBeansOfType(point).values()) {
            caller.call(plugin);
        }
    }
}
