#!/usr/bin/env bash
# Installs MariaDB where missing, starts it on 127.0.0.1:3306 with its data under target/,
# creates the database `dna` and (re)loads src/main/resources/schema.sql.
# Usage: bash bin/db.sh [stop]
set -e
cd "$(dirname "$0")/.."
DATA="$PWD/target/mariadb"
SOCK="$DATA/mysqld.sock"
if [ "${1:-}" = stop ]; then
  mysqladmin --socket="$SOCK" -uroot shutdown 2>/dev/null || true
  exit 0
fi
if ! command -v mariadbd >/dev/null && ! command -v mysqld >/dev/null; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
SERVER=$(command -v mariadbd || command -v mysqld)
if ! mysqladmin --socket="$SOCK" -uroot ping >/dev/null 2>&1; then
  if [ ! -d "$DATA/mysql" ]; then
    mkdir -p "$DATA"
    mariadb-install-db --user=root --datadir="$DATA" --auth-root-authentication-method=normal >/dev/null
  fi
  "$SERVER" --user=root --datadir="$DATA" --socket="$SOCK" --pid-file="$DATA/mysqld.pid" \
    --bind-address=127.0.0.1 --port=3306 --lower-case-table-names=1 --sql-mode=ORACLE \
    --character-set-server=utf8mb4 --max-allowed-packet=64M --log-error="$DATA/error.log" >/dev/null 2>&1 &
  for i in $(seq 1 60); do mysqladmin --socket="$SOCK" -uroot ping >/dev/null 2>&1 && break; sleep 1; done
fi
mysql --socket="$SOCK" -uroot <<SQL
CREATE DATABASE IF NOT EXISTS dna DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'dna'@'127.0.0.1' IDENTIFIED BY 'dna';
CREATE USER IF NOT EXISTS 'dna'@'localhost' IDENTIFIED BY 'dna';
GRANT ALL ON *.* TO 'dna'@'127.0.0.1' WITH GRANT OPTION;
GRANT ALL ON *.* TO 'dna'@'localhost' WITH GRANT OPTION;
SQL
mysql --socket="$SOCK" -uroot --default-character-set=utf8mb4 dna < src/main/resources/schema.sql
echo "MariaDB ready on 127.0.0.1:3306, database dna"
