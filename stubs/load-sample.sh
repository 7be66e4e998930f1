#!/usr/bin/env bash
# Stand-in for the outside loader that fills a source database: makes the translation host's databases
# (config/translations.sql) and loads the sample (stubs/sample.sql) into a new source database named $1.
# Run from the project root, against the MySQL/MariaDB server on localhost (root, empty password).
set -e
mysql -uroot < config/translations.sql
mysql -uroot -e "DROP DATABASE IF EXISTS \`$1\`; CREATE DATABASE \`$1\`"
mysql -uroot "$1" < config/schema.sql
mysql -uroot "$1" < stubs/sample.sql
