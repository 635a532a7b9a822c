package jes.pub.runtime;

import java.util.regex.Pattern;

import org.mybatis.spring.mapper.ClassPathMapperScanner;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.core.type.filter.RegexPatternTypeFilter;

/**
 * Registers the MyBatis mapper interfaces whose names end with "Mapper". A *MapperDao interface is
 * only the base of its *Mapper, whose namespace holds the result maps, so it is not registered.
 */
public class MapperScanner implements BeanDefinitionRegistryPostProcessor {

    private String basePackage;

    public void setBasePackage(String basePackage) {
        this.basePackage = basePackage;
    }

    @Override
    public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) {
        ClassPathMapperScanner scanner = new ClassPathMapperScanner(registry);
        scanner.setSqlSessionFactoryBeanName("sqlSessionFactory");
        scanner.setBeanNameGenerator(new ClassNameBeanNameGenerator());
        scanner.addIncludeFilter(new RegexPatternTypeFilter(Pattern.compile(".*Mapper")));
        scanner.scan(basePackage.split(","));
    }

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) {
    }
}
