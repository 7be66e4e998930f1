-- Databases on the translation host: the translations table and the errors of the normalization
CREATE DATABASE IF NOT EXISTS translations;
CREATE TABLE IF NOT EXISTS translations.translation (codeOrig varchar(64) NOT NULL, codeOrigVocId varchar(64) NOT NULL, code varchar(64), codeVocId varchar(64), PRIMARY KEY (codeOrig, codeOrigVocId));
CREATE DATABASE IF NOT EXISTS normalization_errors;
CREATE TABLE IF NOT EXISTS normalization_errors.errors (idMsg varchar(64), id varchar(64), code varchar(64), codeVocId varchar(64), translationError tinyint);
