CREATE EXTENSION IF NOT EXISTS unaccent;
CREATE OR REPLACE FUNCTION unaccent_string(text) RETURNS text AS $$ SELECT public.unaccent($1) $$ LANGUAGE sql IMMUTABLE;
INSERT INTO local (id_empresa, descricao, passivel_emprestimo) SELECT e.emp_int_cod, d.descricao, 'N' FROM seg_empresa e CROSS JOIN (VALUES ('Em Lavagem'), ('Para Esterilizar'), ('Em Esterilização'), ('Empacotado')) AS d(descricao) WHERE NOT EXISTS (SELECT 1 FROM local l WHERE l.id_empresa = e.emp_int_cod AND l.descricao = d.descricao);
