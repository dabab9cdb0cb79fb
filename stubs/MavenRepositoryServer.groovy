/*
 * Stand-in for the Maven repository server, which can't be reached from here: a small HTTP server
 * on 127.0.0.1. PUT stores the request body at the request path under the folder, GET serves a
 * stored file or answers 404, and a request without the given basic-auth user and password
 * answers 401. Arguments: <port> <folder> <user> <password>
 */
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

class MavenRepositoryServer {
    static HttpServer start(int port, File folder, String user, String password) {
        String expected = 'Basic ' + "${user}:${password}".bytes.encodeBase64()
        HttpServer server = HttpServer.create(new InetSocketAddress('127.0.0.1', port), 0)
        server.createContext('/') { HttpExchange exchange ->
            File file = new File(folder, exchange.requestURI.path)
            if (exchange.requestHeaders.getFirst('Authorization') != expected) {
                exchange.sendResponseHeaders(401, -1)
            } else if (exchange.requestMethod == 'PUT') {
                file.parentFile.mkdirs()
                file.bytes = exchange.requestBody.bytes
                exchange.sendResponseHeaders(201, -1)
            } else if (file.isFile()) {
                exchange.sendResponseHeaders(200, file.length())
                exchange.responseBody.write(file.bytes)
            } else {
                exchange.sendResponseHeaders(404, -1)
            }
            exchange.close()
        }
        server.start()
        server
    }

    static void main(String[] args) {
        HttpServer server = start(args[0] as int, new File(args[1]), args[2], args[3])
        println "Maven repository on http://127.0.0.1:${server.address.port}/ serving ${args[1]}"
    }
}
