// Stand-in for the hospital system's REST API (api/patient/...), which can't be had here: a small
// working server on 127.0.0.1 (a free port) for the start example and the tests. Every reply is
// computed from the request and an in-memory store loaded from hospital-data.json beside this
// file. The one-time codes it makes are printed to its log and answered as devOtp, standing in for
// the messaging service that would deliver them; the assistant's replies are built from the
// message and the patient's own records, standing in for an assistant that can't be had here.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID
import kotlin.random.Random

class HospitalServer(dataFile: String = "stubs/hospital-data.json") {
    private val gson = Gson()
    private val store = JsonParser.parseString(File(dataFile).readText()).asJsonObject
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val tokens = mutableMapOf<String, String>()

    /** The last one-time code made for each identifier (a phone or a CMR number), until used. */
    val codes = mutableMapOf<String, String>()
    val url get() = "http://127.0.0.1:${server.address.port}/"

    fun start() = apply {
        server.createContext("/api/patient/") { handle(it) }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun list(name: String) = store.getAsJsonArray(name).map { it.asJsonObject }
    private fun JsonObject.str(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asString
    /** The patient's entries of a list, in the order they were added (appointments answer newest first). */
    private fun ofPatient(name: String, id: String) = list(name).filter { it.str("patientId") == id }
    private fun hospital(id: String?) = list("hospitals").firstOrNull { it.str("id") == id }

    /** A family is the patients who share a phone; the first of them holds the account. */
    private fun family(p: JsonObject) = list("patients").filter { it.str("phone") == p.str("phone") }
    private fun patientBy(identifier: String) =
        list("patients").firstOrNull { it.str("phone") == identifier || it.str("cmr").equals(identifier, true) }

    /** The hospital as the patient is registered there. */
    private fun withPatient(h: JsonObject, p: JsonObject) = h.deepCopy().apply {
        addProperty("patientId", p.str("id"))
        addProperty("patientCmr", p.str("cmr"))
        addProperty("patientName", p.str("name"))
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.removePrefix("/api/patient/")
        val query = ex.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }.associate { pair ->
            pair.split("=", limit = 2).map { URLDecoder.decode(it, "UTF-8") }.let { it[0] to it[1] }
        }
        val text = ex.requestBody.readBytes().decodeToString()
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        val (status, reply) = synchronized(this) {
            val caller = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { tokens[it] }
            route(path, query, body, list("patients").firstOrNull { it.str("id") == caller }, ex.requestHeaders.getFirst("X-Hospital-Id"))
        }
        val bytes = reply as? ByteArray ?: gson.toJson(reply).toByteArray()
        ex.responseHeaders.add("Content-Type", if (reply is ByteArray) "application/pdf" else "application/json")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(path: String, q: Map<String, String>, b: JsonObject, me: JsonObject?, hospitalId: String?): Pair<Int, Any> {
        when (path) {
            "auth/identify" -> return 200 to identify(b.str("identifier").orEmpty())
            "auth/send-otp" -> return 200 to sendOtp(b.str("phone").orEmpty())
            "auth/verify-otp" -> {
                val identifier = b.str("phone").orEmpty()
                val p = patientBy(identifier)
                return 200 to if (p != null && useCode(identifier, b.str("otp"))) login(p, b.str("hospitalId"))
                else mapOf("success" to false, "error" to "The code is wrong or has expired")
            }
            "auth/register" -> {
                val phone = b.str("phone").orEmpty()
                if (!useCode(phone, b.str("otp"))) return 200 to mapOf("success" to false, "error" to "The code is wrong or has expired")
                val hospitals = JsonArray().apply { add(b.str("hospitalId")) }
                return 200 to login(addPatient(b, phone, hospitals), b.str("hospitalId"))
            }
            "hospitals" -> return 200 to mapOf("success" to true, "hospitals" to list("hospitals"))
            "departments" -> return 200 to mapOf("success" to true, "departments" to list("doctors").map { it.str("department") }.distinct())
            "doctors" -> {
                val department = q["department"].orEmpty()
                val search = q["search"].orEmpty()
                return 200 to mapOf("success" to true, "doctors" to list("doctors").filter { d ->
                    (department.isBlank() || d.str("department").equals(department, true)) &&
                        (search.isBlank() || d.str("name")!!.contains(search, true) || d.str("specialty")!!.contains(search, true))
                })
            }
        }
        if (me == null) return 401 to mapOf("success" to false, "error" to "Sign in first")
        val id = me.str("id")!!
        Regex("lab-reports/([^/]+)/pdf").matchEntire(path)?.let { match ->
            val report = ofPatient("labReports", id).firstOrNull { it.str("id") == match.groupValues[1] }
                ?: return 404 to mapOf("success" to false, "error" to "No such report")
            return 200 to pdf(listOf("Lab report ${report.str("reportNumber")}", "Patient: ${me.str("name")} (${me.str("cmr")})") +
                listOf("testName", "department", "authorizedAt", "authorizedBy", "status").map { "$it: ${report.str(it)}" })
        }
        return 200 to when (path) {
            "me" -> mapOf("success" to true, "patient" to me, "hospital" to hospital(hospitalId)?.let { withPatient(it, me) }, "dependents" to family(me))
            "auth/switch-patient" -> login(family(me).firstOrNull { it.str("id") == b.str("patientId") }
                ?: return 403 to mapOf("success" to false, "error" to "Not a member of your family"), hospitalId)
            "dependents/add" -> mapOf("success" to true, "patient" to addPatient(b, me.str("phone")!!, me.getAsJsonArray("hospitals").deepCopy()))
            "appointments" -> mapOf("success" to true, "appointments" to ofPatient("appointments", id).reversed())
            "appointments/book" -> book(b, me, hospitalId) ?: return 404 to mapOf("success" to false, "error" to "Unknown doctor or patient")
            "prescriptions" -> mapOf("success" to true, "prescriptions" to ofPatient("prescriptions", id))
            "lab-reports" -> mapOf("success" to true, "reports" to ofPatient("labReports", id))
            "discharge-summaries" -> mapOf("success" to true, "dischargeSummaries" to ofPatient("dischargeSummaries", id))
            "bills" -> ofPatient("invoices", id).let { invoices ->
                mapOf("outstandingAmount" to invoices.filter { it.str("status") == "unpaid" }.sumOf { it["amount"].asDouble }, "invoices" to invoices)
            }
            "records/summary" -> ofPatient("labReports", id).let { labs ->
                mapOf("success" to true, "summary" to mapOf(
                    "labReports" to labs.size,
                    "radiologyReports" to labs.count { it.str("department") == "Radiology" },
                    "prescriptions" to ofPatient("prescriptions", id).size,
                    "dischargeSummaries" to ofPatient("dischargeSummaries", id).size
                ))
            }
            "vitals" -> vitals(id)
            "ai/chat" -> mapOf("success" to true, "reply" to chat(me, b.str("message").orEmpty()))
            else -> return 404 to mapOf("success" to false, "error" to "No such endpoint: $path")
        }
    }

    private fun identify(identifier: String): Map<String, Any?> {
        val p = patientBy(identifier)
            ?: return mapOf("success" to true, "registered" to false, "message" to "No patient is registered with $identifier")
        val hospitals = p.getAsJsonArray("hospitals").mapNotNull { hospital(it.asString) }.map { withPatient(it, p) }
        return mapOf(
            "success" to true, "registered" to true, "count" to hospitals.size, "hospitals" to hospitals,
            "singleHospital" to (hospitals.size == 1), "suggestedHospital" to hospitals.singleOrNull(), "dependents" to family(p)
        )
    }

    private fun sendOtp(identifier: String): Map<String, Any> {
        val code = Random.nextInt(100000, 1000000).toString()
        codes[identifier] = code
        println("[hospital stand-in] one-time code for $identifier: $code")
        val phone = patientBy(identifier)?.str("phone") ?: identifier
        return mapOf("success" to true, "message" to "Code sent", "maskedPhone" to "+91 ******" + phone.takeLast(4), "devOtp" to code)
    }

    private fun useCode(identifier: String, otp: String?) = otp != null && codes[identifier] == otp && codes.remove(identifier) != null

    private fun login(p: JsonObject, hospitalId: String?): Map<String, Any?> {
        val token = UUID.randomUUID().toString()
        tokens[token] = p.str("id")!!
        return mapOf("success" to true, "token" to token, "patient" to p, "hospital" to hospital(hospitalId)?.let { withPatient(it, p) }, "dependents" to family(p))
    }

    private fun addPatient(b: JsonObject, phone: String, hospitals: JsonArray): JsonObject {
        val patients = store.getAsJsonArray("patients")
        val n = patients.size() + 1
        val p = JsonObject().apply {
            addProperty("id", "p$n")
            addProperty("cmr", "CMR-2026-${1000 + n}")
            addProperty("phone", phone)
            listOf("name", "gender", "bloodGroup", "address", "relationship").forEach { k -> b.str(k)?.let { addProperty(k, it) } }
            b.str("age")?.toIntOrNull()?.let { addProperty("age", it) }
            add("hospitals", hospitals)
        }
        patients.add(p)
        return p
    }

    /** An upcoming visit with the doctor's next token for that date, billed at the doctor's fee. */
    private fun book(b: JsonObject, me: JsonObject, hospitalId: String?): Map<String, Any>? {
        val doctor = list("doctors").firstOrNull { it.str("id") == b.str("doctorId") } ?: return null
        val patient = b.str("forPatientId")?.let { f -> family(me).firstOrNull { it.str("id") == f } ?: return null } ?: me
        val date = b.str("date")
        val token = list("appointments").count { it.str("doctorId") == doctor.str("id") && it.str("date") == date } + 1
        val start = Regex("(\\d{2}):(\\d{2})").find(doctor.str("schedule")!!)?.destructured?.let { (h, m) -> h.toInt() * 60 + m.toInt() } ?: 540
        val time = LocalTime.MIN.plusMinutes(start + 15L * (token - 1)).format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US))
        val h = hospital(hospitalId) ?: hospital(patient.getAsJsonArray("hospitals")[0].asString)
        val fee = doctor["consultationFee"].asDouble
        val n = store.getAsJsonArray("appointments").size() + 1
        val appointment = gson.toJsonTree(mapOf(
            "patientId" to patient.str("id"), "id" to "apt-$n", "doctorId" to doctor.str("id"), "doctorName" to doctor.str("name"),
            "specialty" to doctor.str("specialty"), "date" to date, "time" to time, "status" to "Upcoming", "category" to "upcoming",
            "tokenNumber" to token, "billAmount" to fee, "paymentStatus" to "unpaid",
            "instructions" to "Please arrive 15 mins early. Symptoms: ${b.str("symptoms")}",
            "hospitalName" to h?.str("name"), "hospitalAddress" to h?.str("address")
        ))
        store.getAsJsonArray("appointments").add(appointment)
        store.getAsJsonArray("invoices").add(gson.toJsonTree(mapOf(
            "patientId" to patient.str("id"), "id" to "inv-apt-$n", "invoiceNumber" to "INV-OPD-$n", "date" to date,
            "amount" to fee, "status" to "unpaid", "department" to doctor.str("department")
        )))
        return mapOf("success" to true, "appointment" to appointment)
    }

    private fun vitals(id: String): Map<String, Any?> {
        val v = ofPatient("vitals", id).firstOrNull() ?: JsonObject()
        val trend = { key: String -> v.getAsJsonArray(key) ?: JsonArray() }
        val bp = trend("bloodPressure").lastOrNull()?.asJsonObject
        val latest = bp?.let {
            val (sys, dia) = it["systolic"].asInt to it["diastolic"].asInt
            val status = when {
                sys < 120 && dia < 80 -> "Normal"
                sys < 130 && dia < 80 -> "Elevated"
                else -> "High"
            }
            mapOf("reading" to "$sys/$dia", "systolic" to sys, "diastolic" to dia, "status" to status, "updatedAt" to it.str("date"))
        }
        return mapOf(
            "hasVitals" to listOf("bloodPressure", "glucose", "weight").any { !trend(it).isEmpty }, "latestBP" to latest,
            "bloodPressureTrend" to trend("bloodPressure"), "glucoseTrend" to trend("glucose"), "weightTrend" to trend("weight")
        )
    }

    /** A one-page PDF with one line of Helvetica per entry. */
    private fun pdf(lines: List<String>): ByteArray {
        val text = lines.mapIndexed { i, line ->
            "BT /F1 12 Tf 50 ${780 - 20 * i} Td (${line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")}) Tj ET"
        }.joinToString("\n")
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length ${text.length} >>\nstream\n$text\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        )
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = out.length
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.ISO_8859_1)
    }

    private fun chat(me: JsonObject, message: String): String {
        val id = me.str("id")!!
        val m = message.lowercase()
        val facts = when {
            "appointment" in m -> ofPatient("appointments", id).filter { it.str("category") == "upcoming" }
                .joinToString { "${it.str("doctorName")} on ${it.str("date")} at ${it.str("time")}" }
                .ifEmpty { "none" }.let { "Your upcoming appointments: $it." }
            "report" in m || "lab" in m -> ofPatient("labReports", id).joinToString { "${it.str("testName")} (${it.str("authorizedAt")})" }
                .ifEmpty { "none yet" }.let { "Your lab reports: $it." }
            "bp" in m || "pressure" in m -> (vitals(id)["latestBP"] as? Map<*, *>)
                ?.let { "Your latest blood pressure is ${it["reading"]} mmHg (${it["status"]})." } ?: "No blood pressure is recorded yet."
            else -> "Your record holds ${ofPatient("labReports", id).size} lab reports, ${ofPatient("prescriptions", id).size} prescriptions " +
                "and ${ofPatient("appointments", id).size} appointments."
        }
        return "${me.str("name")}, you asked: \"$message\". $facts This is general information; please consult your doctor for medical advice."
    }
}
