-- Esquema de la base de datos del Call Center (MariaDB), con los valores que leen los trabajos.
-- Se carga como administrador: mariadb < callcenter.sql
DROP DATABASE IF EXISTS callcenter;
CREATE DATABASE callcenter CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'cte'@'localhost' IDENTIFIED BY 'cte';
GRANT ALL PRIVILEGES ON callcenter.* TO 'cte'@'localhost';
USE callcenter;

-- Configuraciones regionales: conexión al AES
CREATE TABLE configs (
  id VARCHAR(36) PRIMARY KEY,
  name VARCHAR(100) NOT NULL,
  connstring VARCHAR(255) NOT NULL,
  username VARCHAR(100),
  password VARCHAR(100)
);

-- Teléfonos: la extensión registrada para la MAC de cada PC
CREATE TABLE devices (
  id VARCHAR(36) PRIMARY KEY,
  extension INT NOT NULL UNIQUE,
  location VARCHAR(255),
  status INT NOT NULL DEFAULT 0,
  config_id VARCHAR(36),
  macaddr VARCHAR(64)
);

-- Usuarios; password es SHA1(CONCAT(username, contraseña))
CREATE TABLE users (
  id VARCHAR(36) PRIMARY KEY,
  username VARCHAR(100) NOT NULL UNIQUE,
  password CHAR(40),
  rogaid VARCHAR(20),
  name VARCHAR(255),
  email VARCHAR(255),
  device INT NOT NULL DEFAULT 0,
  status INT NOT NULL DEFAULT 0,
  active TINYINT(1) NOT NULL DEFAULT 1,
  location INT NOT NULL DEFAULT 0
);

-- Roles: admin, manager, agent
CREATE TABLE user_roles (
  user_id VARCHAR(36) NOT NULL,
  role VARCHAR(20) NOT NULL,
  PRIMARY KEY (user_id, role)
);

CREATE TABLE user_logins (
  id INT AUTO_INCREMENT PRIMARY KEY,
  user_id VARCHAR(36) NOT NULL,
  login DATETIME NOT NULL,
  logout DATETIME NULL
);

-- Llamadas; calltype 1 entrante, 0 saliente
CREATE TABLE calls (
  id VARCHAR(36) PRIMARY KEY,
  ucid VARCHAR(64) NOT NULL UNIQUE,
  device INT NOT NULL DEFAULT 0,
  calltype TINYINT(1) NOT NULL DEFAULT 0,
  phone VARCHAR(64),
  status INT NOT NULL DEFAULT 0,
  user_id VARCHAR(36),
  factura INT NOT NULL DEFAULT 0,
  customer INT NOT NULL DEFAULT 0,
  duration INT NOT NULL DEFAULT 0,
  classification INT NULL,
  starttime DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
  pickuptime DATETIME NULL,
  endtime DATETIME NULL
);

-- Cola de llamadas de cada gestor (rogaid)
CREATE TABLE bills (
  id INT AUTO_INCREMENT PRIMARY KEY,
  factura INT NOT NULL,
  customer INT NOT NULL,
  orden INT NOT NULL DEFAULT 0,
  telefono VARCHAR(64) NOT NULL,
  grupo VARCHAR(100) NOT NULL DEFAULT '',
  nombre_cliente VARCHAR(255) NOT NULL DEFAULT '',
  rogaid VARCHAR(20) NOT NULL,
  skipped TINYINT(1) NOT NULL DEFAULT 0
);

CREATE TABLE misc (
  name VARCHAR(64) PRIMARY KEY,
  value VARCHAR(255)
);

CREATE TABLE alerts (
  id VARCHAR(36) PRIMARY KEY,
  priority INT NOT NULL DEFAULT 0,
  type INT NOT NULL DEFAULT 0,
  summary VARCHAR(1000),
  description TEXT,
  created DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
  expires DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP + INTERVAL 1 DAY),
  expired TINYINT(1) NOT NULL DEFAULT 0
);

INSERT INTO misc (name, value) VALUES ('security_code', '2222'), ('reasonable_time', '30'), ('admin_password', 'cteconfig');
-- Configuración regional para el conmutador simulado de stubs/
INSERT INTO configs (id, name, connstring, username, password) VALUES (UUID(), 'Chihuahua', 'AVAYA#SWITCH1#CSTA#AESHOST', 'cte', 'cte');
