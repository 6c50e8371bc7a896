-- Base publica (integrador.sqlite): datos que el servidor publica para todos los contribuyentes.
-- Cada fila guarda en arc_contenido el JSON cifrado con Util.Encriptar; las fechas son texto en el
-- formato de FechasConversor que usa el DAO de la tabla; ind_estado es un caracter.
-- La clave INTEGER PRIMARY KEY toma el siguiente numero cuando el DAO no la envia.

CREATE TABLE IF NOT EXISTS calendario_vencimiento (
	num_cal_venc INTEGER PRIMARY KEY,
	arc_contenido TEXT,
	fec_registro TEXT,
	ind_estado TEXT
);

CREATE TABLE IF NOT EXISTS definicion_casilla (
	num_def_casilla INTEGER PRIMARY KEY,
	arc_contenido TEXT,
	fec_registro TEXT,
	ind_estado TEXT
);

CREATE TABLE IF NOT EXISTS error_formulario (
	num_error_form INTEGER PRIMARY KEY,
	arc_contenido TEXT,
	fec_registro TEXT,
	ind_estado TEXT
);

CREATE TABLE IF NOT EXISTS expresion (
	num_expresion INTEGER PRIMARY KEY,
	arc_contenido TEXT,
	fec_registro TEXT,
	ind_estado TEXT
);

CREATE TABLE IF NOT EXISTS formulario (
	num_formulario INTEGER PRIMARY KEY,
	arc_contenido TEXT,
	fec_registro TEXT,
	fec_actualizacion TEXT,
	ind_estado TEXT,
	cod_tip_formulario TEXT,
	ind_version TEXT
);

CREATE TABLE IF NOT EXISTS historico_tasa_tributo (
	num_hist_tasa_trib INTEGER PRIMARY KEY,
	arc_contenido TEXT,
	fec_registro TEXT,
	ind_estado TEXT
);

CREATE TABLE IF NOT EXISTS padron_parametro (
	num_pad_parametro INTEGER PRIMARY KEY,
	arc_contenido TEXT,
	fec_registro TEXT,
	ind_estado TEXT
);

CREATE TABLE IF NOT EXISTS paramconfig (
	num_paramconfig INTEGER PRIMARY KEY,
	arc_contenido TEXT,
	fec_registro TEXT,
	ind_estado TEXT
);

CREATE TABLE IF NOT EXISTS paramdeta (
	num_paramdeta INTEGER PRIMARY KEY,
	arc_contenido TEXT,
	fec_registro TEXT,
	ind_estado TEXT
);

CREATE TABLE IF NOT EXISTS tasa_interes_moratorio (
	num_tas_int_morat INTEGER PRIMARY KEY,
	arc_contenido TEXT,
	fec_registro TEXT,
	ind_estado TEXT
);

CREATE TABLE IF NOT EXISTS tasa_tributo (
	num_tasa_tributo INTEGER PRIMARY KEY,
	arc_contenido TEXT,
	fec_registro TEXT,
	ind_estado TEXT
);

CREATE TABLE IF NOT EXISTS vector_fiscal_general (
	num_vec_fis_gen INTEGER PRIMARY KEY,
	arc_contenido TEXT,
	fec_registro TEXT,
	ind_estado TEXT
);

CREATE TABLE IF NOT EXISTS version_formulario (
	num_ver_formulario INTEGER PRIMARY KEY,
	arc_contenido TEXT,
	fec_registro TEXT
);
