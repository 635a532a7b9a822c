package jes.pub.runtime;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.AnnotationBeanNameGenerator;

/**
 * Names each scanned bean by its fully qualified class name, so that services are found by that
 * name and classes sharing a simple name in different packages do not clash.
 */
public class ClassNameBeanNameGenerator extends AnnotationBeanNameGenerator {

    @Override
    protected String buildDefaultBeanName(BeanDefinition definition) {
        return definition.getBeanClassName();
    }
}
