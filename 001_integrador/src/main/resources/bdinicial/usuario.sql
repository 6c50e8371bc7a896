-- Base del contribuyente (usuario.sqlite, una copia por RUC): sesiones, formularios llenados,
-- bandeja y datos propios del contribuyente.
-- Cada fila guarda en arc_contenido el JSON cifrado con Util.Encriptar; las fechas son texto en el
-- formato de FechasConversor que usa el DAO de la tabla; ind_estado es un caracter.
-- La clave INTEGER PRIMARY KEY toma el siguiente numero cuando el DAO no la envia.

CREATE TABLE IF NOT EXISTS autenticador (
	num_autenticador INTEGER PRIMARY KEY,
	arc_contenido TEXT,
	fec_registro TEXT,
	ind_estado TEXT
);

CREATE TABLE IF NOT EXISTS dato_formulario (
	num_dat_formulario INTEGER PRIMARY KEY,
	arc_contenido TEXT,
	ind_estado TEXT,
	fec_actualizacion TEXT,
	ind_version TEXT,
	num_formulario INTEGER,
	per_tributario TEXT,
	fec_registro TEXT
);

CREATE TABLE IF NOT EXISTS bandeja (
	num_bandeja INTEGER PRIMARY KEY,
	arc_contenido TEXT,
	num_dat_formulario INTEGER,
	fec_registro TEXT,
	ind_estado TEXT
);

CREATE TABLE IF NOT EXISTS parametro_usuario (
	num_param_usuario INTEGER PRIMARY KEY,
	arc_contenido TEXT,
	fec_registro TEXT,
	ind_estado TEXT
);

CREATE TABLE IF NOT EXISTS vector_fiscal_particular (
	num_vec_fis_par INTEGER PRIMARY KEY,
	arc_contenido TEXT,
	fec_registro TEXT,
	ind_estado TEXT
);

CREATE TABLE IF NOT EXISTS calendario_vencimiento_especial (
	num_cal_ven_esp INTEGER PRIMARY KEY,
	arc_contenido TEXT,
	fec_registro TEXT,
	ind_estado TEXT
);
