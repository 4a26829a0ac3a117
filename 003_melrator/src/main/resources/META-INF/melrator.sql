CREATE EXTENSION IF NOT EXISTS unaccent;
CREATE OR REPLACE FUNCTION unaccent_string(text) RETURNS text AS $$ SELECT public.unaccent($1) $$ LANGUAGE sql IMMUTABLE;
INSERT INTO afiliacao (id, nome) VALUES (1, 'Consultório QS'), (2, 'Consultório Legal'), (3, 'Lume Tecnologia') ON CONFLICT DO NOTHING;
DO $$ BEGIN PERFORM setval(pg_get_serial_sequence('afiliacao', 'id'), (SELECT MAX(id) FROM afiliacao)); END $$;
INSERT INTO status_agendamento (descricao) SELECT 'Não Atendido' WHERE NOT EXISTS (SELECT 1 FROM status_agendamento WHERE descricao = 'Não Atendido');
