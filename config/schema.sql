-- Tables of a source database and of its normalized database (normalized_<source>)
CREATE TABLE act (id varchar(64) NOT NULL, classCode varchar(16), subClassCode varchar(16), moodCode varchar(16), code varchar(64), codeVocId varchar(64), codeOrig varchar(64), codeOrigVocId varchar(64), actionNegationInd tinyint, title varchar(255), text text, statusCode varchar(16), effectiveTime_start datetime, effectiveTime_end datetime, activityTime datetime, availabilityTime datetime, creationTime datetime, modificationTime datetime, uncertaintyCode varchar(16), PRIMARY KEY (id));
CREATE TABLE observation (id varchar(64) NOT NULL, valueNegationInd tinyint, PRIMARY KEY (id));
CREATE TABLE procedures (id varchar(64) NOT NULL, PRIMARY KEY (id));
CREATE TABLE actmethodcode (id varchar(64) NOT NULL, code varchar(64) NOT NULL, codeVocId varchar(64), codeOrig varchar(64), codeOrigVocId varchar(64), title varchar(255), PRIMARY KEY (id, code));
CREATE TABLE acttargetsitecode (id varchar(64) NOT NULL, code varchar(64) NOT NULL, codeVocId varchar(64), codeOrig varchar(64), codeOrigVocId varchar(64), title varchar(255), PRIMARY KEY (id, code));
CREATE TABLE actrelationship (idA varchar(64) NOT NULL, idB varchar(64) NOT NULL, typeCode varchar(16) NOT NULL, PRIMARY KEY (idA, idB, typeCode));
CREATE TABLE participation (entityId varchar(64) NOT NULL, roleId varchar(64) NOT NULL, actId varchar(64) NOT NULL, typeCode varchar(16), PRIMARY KEY (entityId, roleId, actId));
CREATE TABLE entity (id varchar(64) NOT NULL, classCode varchar(16), determinerCode varchar(16), code varchar(64), codeVocId varchar(64), codeOrig varchar(64), codeOrigVocId varchar(64), title varchar(255), creationTime datetime, PRIMARY KEY (id));
CREATE TABLE role (entityId varchar(64) NOT NULL, id varchar(64) NOT NULL, classCode varchar(16), code varchar(64), PRIMARY KEY (id, entityId));
CREATE TABLE livingsubject (id varchar(64) NOT NULL, PRIMARY KEY (id));
CREATE TABLE person (id varchar(64) NOT NULL, PRIMARY KEY (id));
CREATE TABLE cache (concept_id varchar(64) NOT NULL, PRIMARY KEY (concept_id));
