/*
 * Writes one jes_message row per call through the injected JdbcTemplate; nothing here reads or
 * deletes messages.
 */
package jes.subsystem.s;

import java.util.UUID;

import jes.utils.DateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 站内消息：发给用户的消息存入 jes_message。
 */
@Service
public class JesMessageService {
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * 给用户userId发送一条来自子系统ssId的消息。
     */
    public void sendMessage(String userId, String content, String ssId) {
        // A random UUID string serves as MSG_ID, so no sequence or database key generation is
        // needed; SEND_TIME comes from DateUtil.getNowTime.
        jdbcTemplate.update("INSERT INTO jes_message (MSG_ID, USER_ID, CONTENT, SS_ID, SEND_TIME) VALUES (?, ?, ?, ?, ?)",
                UUID.randomUUID().toString(), userId, content, ssId, DateUtil.getNowTime());
    }
}
