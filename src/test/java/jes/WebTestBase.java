/*
 * Base for controller tests that starts the root and dispatcher Spring contexts as a parent and
 * child, and injects the web context and a JdbcTemplate. Before each test it builds a fresh
 * MockMvc and empties every MyBatis cache. Subclasses seed and clean rows with jdbc and send
 * requests through mvc or the call and request helpers. text and json each perform the request
 * themselves and return the answer's body.
 */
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
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/** The program's own wiring (root and dispatcher contexts) on the test database, with MockMvc. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
    // Levels are listed parent first, so the dispatcher context is a child of the application
    // context: controllers see root beans, but root beans do not see controllers.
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
        // A new MockMvc is built for each test from the shared, cached context.
        mvc = MockMvcBuilders.webAppContextSetup(wac).build();
        // Tests write their rows through JDBC, past the mappers' caches.
        for (Cache cache : sqlSessionFactory.getConfiguration().getCaches()) {
            // Without this, a mapper could answer from rows cached during an earlier test instead
            // of the rows jdbc has just written.
            cache.clear();
        }
    }

    /** A POST of url with f= and the name/value pairs nv. */
    protected static MockHttpServletRequestBuilder request(String url, String f, String... nv) {
        MockHttpServletRequestBuilder r = MockMvcRequestBuilders.post(url).param("f", f);
        // nv is read in pairs, a name then its value, so its length must be even; an odd length
        // makes nv[i + 1] throw. For example, request(u, "X", "a", "1", "b", "2") posts f=X, a=1
        // and b=2.
        for (int i = 0; i < nv.length; i += 2) {
            r.param(nv[i], nv[i + 1]);
        }
        return r;
    }

    protected ResultActions call(String url, String f, String... nv) throws Exception {
        return mvc.perform(request(url, f, nv));
    }

    /** The answer's body as UTF-8 text. */
    protected String text(RequestBuilder request) throws Exception {
        // The bytes are decoded as UTF-8 explicitly, whatever character encoding the response
        // declares.
        return new String(mvc.perform(request).andReturn().getResponse().getContentAsByteArray(), "UTF-8");
    }

    protected JsonNode json(RequestBuilder request) throws Exception {
        // Each call performs the request again and parses the result with a new ObjectMapper.
        return new ObjectMapper().readTree(text(request));
    }
}
