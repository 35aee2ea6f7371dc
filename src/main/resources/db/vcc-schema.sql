-- VCC database (contact-center side): unified dispositions read by getUnifiedDispositionInfo.
-- flags is a bit mask; bit 38 set marks an open (not closing) disposition.

CREATE TABLE dispositions (
    id BIGINT NOT NULL PRIMARY KEY,
    name VARCHAR(255),
    flags BIGINT NOT NULL DEFAULT 0
);
