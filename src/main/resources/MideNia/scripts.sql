-- The table that database:// scripts are read from (HtmlUtils.readDatabaseSource).
CREATE TABLE scripts (name VARCHAR(255) PRIMARY KEY, source CLOB NOT NULL);
