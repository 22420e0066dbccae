/*
 * Checks two static helpers of AbstractBackendRepository and the date converter, without a Spring
 * context. Messages come from the "messages" bundle on the class path and are formatted with
 * arguments when given; a null source yields null instead of an exception. The converter keeps the
 * local wall-clock time and drops the offset.
 */
package jp.co.soltevel.backendcomponent.repository;

import static org.assertj.core.api.Assertions.assertThat;

import java.sql.Timestamp;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.ResourceBundleMessageSource;

class AbstractBackendRepositoryTest {

    @Test
    void messagesWithAndWithoutArguments() {
        ResourceBundleMessageSource messages = AbstractBackendRepository.getResourceBundleMessageSource("messages");
        assertThat(AbstractBackendRepository.getResourceMessage(messages, "example.saved")).isEqualTo("Saved.");
        // The argument fills the message's placeholder, giving "3 items saved.".
        assertThat(AbstractBackendRepository.getResourceMessage(messages, "example.count", new Object[] {3})).isEqualTo("3 items saved.");
        assertThat(AbstractBackendRepository.getResourceMessage(null, "example.saved")).isNull();
    }

    @Test
    void converterKeepsWallClockTime() {
        OffsetDateTime source = OffsetDateTime.of(2026, 1, 2, 10, 0, 0, 0, ZoneOffset.ofHours(9));
        // 10:00 at +09:00 becomes a Timestamp reading 10:00; it is not shifted to the UTC time of
        // 01:00.
        assertThat(new OffsetDateTimeToTimestampConverter().convert(source)).isEqualTo(Timestamp.valueOf("2026-01-02 10:00:00"));
    }
}
