CREATE EXTENSION IF NOT EXISTS unaccent;
CREATE OR REPLACE FUNCTION unaccent_string(text) RETURNS text AS $$ SELECT public.unaccent($1) $$ LANGUAGE sql IMMUTABLE;
CREATE TABLE IF NOT EXISTS tipo_categoria (id BIGINT PRIMARY KEY, descricao VARCHAR(255));
CREATE TABLE IF NOT EXISTS categoria_motivo (id BIGINT PRIMARY KEY, descricao VARCHAR(255), id_tipo BIGINT REFERENCES tipo_categoria (id));
INSERT INTO tipo_categoria (id, descricao) VALUES (6, 'Gastos odontológicos'), (7, 'Gastos operacionais'), (8, 'Gastos gerais') ON CONFLICT DO NOTHING;
INSERT INTO categoria_motivo (id, descricao, id_tipo) VALUES (1, 'Repasse a profissionais', 6), (2, 'Fornecedores', 7), (3, 'Taxas e tarifas', 8) ON CONFLICT DO NOTHING;
INSERT INTO motivo (id, sigla, descricao, tipo, id_categoria) VALUES (1, 'PX', 'Pagamento de paciente', 'Crédito', NULL), (2, 'PP', 'Pagamento a profissional', 'Débito', 1), (3, 'PT', 'Taxas e tarifas de pagamento', 'Débito', 3), (4, 'EP', 'Estorno de pagamento de paciente', 'Débito', NULL), (5, 'ER', 'Estorno de repasse a profissional', 'Crédito', NULL), (6, 'PF', 'Pagamento a fornecedor', 'Débito', 2) ON CONFLICT DO NOTHING;
