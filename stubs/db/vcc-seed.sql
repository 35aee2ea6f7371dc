-- Stand-in's local seed for the VCC database (loaded after src/main/resources/db/vcc-schema.sql).
-- Unified dispositions of domain 100: 51 closes the interaction, 52 has the open bit (1 << 38) set.

INSERT INTO dispositions (id, name, flags) VALUES
    (51, 'Unified resolved', 0),
    (52, 'Unified open', 274877906944);
