package jes;

import org.apache.ibatis.cache.Cache;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/** The program's own wiring (root and dispatcher contexts) on the test database, with MockMvc. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
    @ContextConfiguration("classpath:spring/applicationContext.xml"),
    @ContextConfiguration("classpath:spring/dispatcher-servlet.xml")})
public abstract class WebTestBase {

    @Autowired
    protected WebApplicationContext wac;

    @Autowired
    protected JdbcTemplate jdbc;

    protected MockMvc mvc;

    @Autowired
    private SqlSessionFactory sqlSessionFactory;

    @Before
    public void setUpMvc() {
        mvc = MockMvcBuilders.webAppContextSetup(wac).build();
        // Tests write their rows through JDBC, past the mappers' caches.
        for (Cache cache : sqlSessionFactory.getConfiguration().getCaches()) {
            cache.clear();
        }
    }
}
